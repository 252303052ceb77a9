/*
 * Wraps one LxmpConnection for running steps under a profile, with a uniquely named output
 * container that collects results. The constructor creates and opens the output and creates the
 * connection. On any failure it closes and deletes the output and throws JHLException with the
 * best error text it has. Afterwards, ExecuteStep runs steps, getOutput reads results,
 * stopExecution or killExecution end the run, and closeOutput then deleteOutput release the
 * container. deleteOutput also drops the connection reference, so it must come last.
 */
import java.io.IOException;

public class Executer {

  private String profileName;
  private String outputName;
  private LxmpConnection lxmp;
  private LxmpError lxmpErr;

  // Set when the step is killed; an IOException while deleting the connection
  // is then suppressed.
  private boolean isPossiblyKilled = false;

  /**
   * Returns null when no output exists; otherwise element 1 of the extended output array, or null
   * when that array or element is null.
   */
  public String getOutput( ) throws JHLException {
    String output = null;

    if(outputName == null) {
        LxmpUtils.DebgMesg("++ Executer.getOutput: no output defined");
        return output;
    }
    try {
      String [] grps = lxmp.LCM_GetOutputExtended( outputName);
      if(grps != null && grps[1] != null)
        output = grps[1];
      return output;
    } catch(IOException e) {
       throw new JHLException( "Get output - " + e.getMessage());
    }
  }

  Executer(String profileName, LxmpConnection lxmp)   throws JHLException {
    String errorMsg = null;
    this.profileName = profileName;
     this.lxmp = lxmp;
    boolean success=false;
    try {
      outputName = lxmp.LCM_CreateUniqueOutput( );
    } catch(IOException e) {
       errorMsg = "IOException in CreateUniqueoutput";
    }
    try {
      // Each step runs only if the previous one succeeded. lxmpErr is filled only when creating
      // the connection returns false.
      if(outputName != null)
        if(lxmp.LCM_OpenOutput( outputName))
          if(lxmp.LCM_CreateConnection(profileName)) {
            success=true;
          }
          else {
            lxmpErr = lxmp.getErrorInfo( );
            // An LCM error with code 253 is replaced by its nested Details, so the inner cause's
            // text is the one reported.
            if(lxmpErr != null && lxmpErr.Code.equals( "253") && lxmpErr.Comp.equals( "LCM"))
              lxmpErr = lxmpErr.Details;
          }
    } catch(IOException e) {
       errorMsg = e.getMessage();
    }
    if(!success) {
      // An IOException message wins; otherwise getErrorDetails supplies the lxmpErr text or the
      // connection's own error text.
      if(errorMsg == null) errorMsg = getErrorDetails();
      if(outputName != null) {
        try {
          LxmpUtils.DebgMesg("++ Executer: output container " + outputName + " deleted");
          closeOutput();
          deleteOutput();
        } catch (Exception e) {
          LxmpUtils.DebgMesg("++ Executer: exception while removing output container " + outputName);
        }
        // Cleared even if cleanup threw, so getOutputName reports no container.
        outputName = null;
      }
      throw new JHLException( errorMsg);
    }
  }


  public void stopExecution( ) throws JHLException {
    try {
      lxmp.LCM_DeleteConnection(profileName);
    } catch(IOException e) {
      // If the execution was killed on purpose we're supposed to receive an IOException.
      if (!isPossiblyKilled)
        throw new JHLException( "Stop execution - " + e.getMessage());
    }
  }

  public boolean killExecution() {
    // Set before the kill, so a later stopExecution ignores the IOException raised while deleting
    // the connection.
    isPossiblyKilled = true;
    return lxmp.LCM_KillStep();
  }

  public boolean ExecuteStep(int mode, String script, String envMode, String scriptName, String runMode) throws JHLException {
	    boolean status = true;

	    // Cleared so that getErrorDetails after a step does not report an older
	    // connection-creation error.
	    lxmpErr = null;
	    try {
	    status=lxmp.LCM_ExecuteStep(mode,script,envMode, scriptName, profileName, runMode);
	    } catch(IOException  e) {
	    throw new JHLException( "Execute step - " + e.getMessage());
	    }
	    return status;
	  }


  public String getErrorDetails( ) {
    String errorDetails = null;

    if(lxmpErr != null)
      errorDetails = lxmpErr.Text;
    else if(lxmp != null)
      errorDetails = lxmp.getErrorText();
    return errorDetails;
  }
  public String getOutputName( ) {
   return outputName;
  }
  public boolean closeOutput( ) throws JHLException {
    boolean success = true;

    // Having no output counts as success.
    if(outputName == null)
      return success;
    try {
      success = lxmp.LCM_CloseOutput( outputName);
    } catch(IOException e) {
      throw new JHLException( "Close output - " +  e.getMessage());
    }
    return success;
  }
  public boolean deleteOutput( ) throws JHLException {
    String errorMsg = null;
    boolean status = false;

    if (outputName == null)
      return true;
    try {
      status = lxmp.LCM_DeleteOutput(outputName);
    } catch (IOException ioe) {
      errorMsg = ioe.getMessage();
    } catch(Exception e) {
      errorMsg = "Exception";
    }

    // Fields are cleared before any exception is thrown, so a failed delete still detaches this
    // object, and a repeat call returns true.
    outputName = null;
      lxmp = null;
      lxmpErr = null;

    if (errorMsg != null)
       throw new JHLException( "Delete Output - " +  errorMsg);
    else
       return status;
  }
}
