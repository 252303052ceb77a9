/*
 * Wraps either a Question or an Events record as one displayable item, choosing behaviour by the
 * identifierType set in the constructor. toString, getIconForEvent, getStartDate and
 * isCriticalEvent each branch on that type. A warning icon is shared across all instances and
 * loaded at most once.
 */
import java.net.URL;

import javax.swing.ImageIcon;

public class QuestionIdentifier	{
	private		Question			question = null;
	private		Events				event = null;
	private		String				typeId;
	private		boolean				bAddToTree;
	final public	static	int			TYPE_QUESTION = 0;
	final public	static	int			TYPE_EVENT = 1;
	private		int					identifierType;
	/**
	 * Both fields are shared by every instance; bIconDone is set before loading, so a failed load
	 * is not retried and the icon stays null.
	 */
	private	static	ImageIcon	warningIcon = null;
	private	static	boolean		bIconDone = false;
	private		boolean 	bIconEvent;

	public	void	setEventIcon(boolean isEvent)
	{
		bIconEvent = isEvent;

		if (bIconEvent) {
			if (bIconDone)
				return;

			bIconDone = true;

			try
			{
			  warningIcon = new ImageIcon(new URL(LxPortal.makeURLstring("/html/warning16.gif")));
			}
			catch (Exception ex) {
				// The icon is optional; go on without it.
			}
		}
	}

	public ImageIcon getIconForEvent()
	{
		// Questions show the warning icon only when flagged with setEventIcon(true); events supply
		// their own icon.
		if (identifierType == TYPE_QUESTION)
		{
			if (bIconEvent)
			  return warningIcon;
			else
			  return null;
		}

		return event.getIconForEvent();
	}

	public	String	toString()
	{
		String	strng;
		
		if (identifierType == TYPE_QUESTION) 
			strng = question.GetShortDescription();
		else {
			strng = event.getQuestionDescription();

			// Without a description, the type is shown, followed by the question number unless it
			// is "na" in any case; type "Critical" with number "12" gives "Critical 12".
			if (strng == null) {
				if (event.getQuesNumber().equalsIgnoreCase("na"))
					strng = event.getType();
				else
					strng = event.getType() + " " + event.getQuesNumber();
			}
		}

		return strng;
	}

	public	QuestionIdentifier(Question ques, String id)
	{
		question = ques;
		typeId = id;
		identifierType = TYPE_QUESTION;
		// Question identifiers always report as added; event identifiers take this flag from
		// bLock.
		bAddToTree = true;
		bIconEvent = false;
	}

	public	QuestionIdentifier(Events evnt, String id, boolean bLock)
	{
		event = evnt;
		typeId = id;
		identifierType = TYPE_EVENT;
		bAddToTree = bLock;
	}

	public	String	getTypeId()
	{
		return typeId;
	}

	public boolean isCriticalEvent() {
		boolean	isCritical = false;

		if (identifierType == TYPE_EVENT) {
			// The match is case-sensitive, so "critical" is not treated as critical.
			if (event.getType().equals("Critical"))
				isCritical = true;
		}

		return isCritical;
	}

	public	Question	getQuestion()
	{
		return question;
	}

	public	int	getType()
	{
		return identifierType;
	}

	public	String	getStartDate()
	{
		String	retVal;

		// Questions take their start date from the answer; events join date and time with a space.
		if (identifierType == TYPE_QUESTION)
			retVal = question.getAnswer().getStartDate();
		else
			retVal = event.getDate() + " " + event.getTime();

		return retVal;
	}

	public	boolean	wasAdded()
	{
		return bAddToTree;
	}
}
