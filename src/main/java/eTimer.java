/**
 * Wraps a Ticker thread. start discards any running ticker and creates a fresh one from the stored
 * name, interval and listener, and stop halts and drops it. The listener must be added before
 * start to reach the new ticker.
 */
public class eTimer {

	private int  interval;
	private String name;
	private Ticker eTick;
	private TimerListener tListen;
	
	public void stop() {
		if ( eTick != null) {
			eTick.timerStop();
			eTick = null;
		}
	}
	
	public void addTimerListener( TimerListener listen) {
		tListen = listen;
	}
	
	public eTimer(String threadName, int interv) {
		interval = interv;
		name = threadName;
	}
		
	public void start() {
		if ( eTick != null) {
			eTick.timerStop();
			eTick = null;
		}

		eTick = new Ticker( name, interval);
		eTick.addTimerListener( tListen);
		eTick.start();
	}

}
