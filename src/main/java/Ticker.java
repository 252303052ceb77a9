//========================================================
// The aim of this class is to just produce the thread tics
// passed on to a TimerListener.
//
class Ticker extends Thread
{
	//-----------------------------------------
	private int interval;
	private volatile boolean stopflg = false;
	private TimerListener tListen;

	//------------------------------------------
  public void addTimerListener(TimerListener tl)
  {
    // Must be set before start, since run calls the listener without a null check.
    tListen = tl;
  }

	//------------------------------------------
	public Ticker(String id, int ticval)
  {
		interval = ticval;
		setName(id);

		stopflg = false;
  }

	//--------------------------------------------------
	public void timerStop()
  {
		stopflg = true;
  }
	
	//--------------------------------------------------
	public void run() 
	{
	  //---------------------------
		// This is the timer's loop.
		try
		{
			while (stopflg == false)
			{
				// The first tick comes one interval after start.
				sleep(interval);	// sleep's tickval == heartbeat
				// A stop requested during the sleep suppresses that tick.
				if ( stopflg )
			  	break;
        //--------------------------
				tListen.timerTicked(getName());
			}
	  }
		catch (InterruptedException ex) 
		{
		}
		// Also reached on interrupt, which ends the loop silently.
		tListen = null;
	}
}
