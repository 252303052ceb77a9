/**
 * Receives the ticks of an eTimer/Ticker; timerName is the ticker thread's name.
 */
public interface TimerListener {

	public void timerTicked(String timerName);
}
