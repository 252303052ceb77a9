/*
 * Keeps the connections Vector it is given and flattens every connection's questions into one
 * array, with each question's answer stored at the same index in a parallel array. Events from all
 * connections are gathered into a single Vector. The constructor fills both collections.
 * addConnection refreshes only the questions and answers. The index-based getters read these
 * flattened arrays, while the by-connection getters ask the connection directly.
 */
import java.util.Vector;

public class ScanData {
	private Vector connections;
	private Question[] allQuestions;
	private Answer[] allAnswers;

	private 		 Vector eventsVector;

	/**
	 * Only the question and answer arrays are rebuilt here, so getAllEvents keeps returning the
	 * events gathered at construction or by the last explicit fillEvents call.
	 */
	public void addConnection(ConnectionData cd){
		connections.addElement(cd);
		fillQuestionsAndAnswers();
	}

	public Question[] GetQuestionsByConnection(ConnectionData connection){
		return connection.getQuestions();
	}
	private void fillQuestionsAndAnswers(){
						// Fill questions and answers arrays
		ConnectionData[] connections = getConnections();
		// The inner length 0 is only a placeholder, since each row is replaced by that
		// connection's own question array.
		Question[][] tmpQuestions = new Question[connections.length][0];
		int total = 0;
		for(int i=0; i<connections.length; i++){
			tmpQuestions[i] = connections[i].getQuestions();
			total += tmpQuestions[i].length;
		}
		allQuestions = new Question[total];
		allAnswers = new Answer[total];
		int gesCount=0;

		for(int i=0; i<connections.length; i++){
			for(int j=0; j<tmpQuestions[i].length; j++){
				allQuestions[gesCount] = tmpQuestions[i][j];
				// Answer i always belongs to question i, because both arrays advance with the same
				// gesCount.
				allAnswers[gesCount] = allQuestions[gesCount].getAnswer();
				gesCount++;
			}
		}
	}
	public ScanData(Vector connections){
		this.connections=connections;
		fillQuestionsAndAnswers();
		fillEvents();
	}

	public Answer[] getAllAnswers(){
		return allAnswers;
	}
	public int getAnswerCount(){
		return allAnswers.length;
	}
	public Question GetQuestionAt(int index){
		// An index at or past the end gives null; for example, with 5 questions, index 5 returns
		// null.
		if(index >= allQuestions.length) return null;
		return allQuestions[index];
	}
	public Question[] GetQuestionsByConnectionIndex(int index){
		return GetQuestionsByConnection(getConnections()[index]);
	}
	public Question[] getAllQuestions(){
		return allQuestions;
	}
	public Answer[] GetAnswersByConnection(ConnectionData connection){
		Question[] qs = GetQuestionsByConnection(connection);
		Answer[] as = new Answer[qs.length];
		for(int i=0; i<qs.length; i++)
			as[i]=qs[i].getAnswer();
		return as;
	}
	public void fillEvents(){
		ConnectionData[] cdArray = getConnections();
		eventsVector = new Vector();
		for(int i=0; i<cdArray.length; i++){
			for(int j=0; j<cdArray[i].getEventVector().size(); j++){
				eventsVector.addElement(cdArray[i].getEventVector().elementAt(j));
			}
		}
	}

	public int GetConnectionCount(){
		return connections.size();
	}
	public Answer GetAnswerAt(int index){
		if(index >= allAnswers.length || index < 0) return null;
		return allAnswers[index];
	}
	public ConnectionData[] getConnections(){
		// The result is a new array, so reordering it leaves the stored Vector unchanged.
		ConnectionData[] retVal = new ConnectionData[connections.size()];
		for(int i=0; i<connections.size(); i++){
			retVal[i]=(ConnectionData)connections.elementAt(i);
		}
		return retVal;
	}
	public Vector getConnection(){
		return connections;
	}
	public Vector getAllEvents(){
		return eventsVector;
	}
	public ConnectionData getConnectionAt(int index){
		return (ConnectionData)connections.elementAt(index);
	}
	public Answer[] getAnswersByConnectionIndex(int index){
		return GetAnswersByConnection(getConnections()[index]);
	}
}
