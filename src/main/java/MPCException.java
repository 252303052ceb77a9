/**
 * Exception whose getMessage returns the public ErrorString, or a fixed default text when that is
 * null; toString prefixes a class label.
 */
class MPCException extends Exception
{

	//takes error description text
	public String ErrorString=null;

  public String toString()
  {
	  return ("MPCException: " + getMessage());
  }

  public MPCException(String strerr) { ErrorString = strerr; }

  public String getMessage()
  {
	  String temp = null;
	  if (ErrorString != null) temp = ErrorString;
	  else temp = "undefined MPC exception";

	return temp;
  }
 }
