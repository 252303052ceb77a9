import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * support the creation of multiple Plans having the same
 * sections/questions but a different password
 */
public class MultiplePlanCreator
{
    /**
     * Collects the lines of several plans into one PlanWriter. Failures are stored in error, and
     * the last one wins.
     */
    private   PlanReader     planReader;
    private   PlanWriter     planWriter;
    private   LxmpConnection lxmpNetConn;
    private   int            planLines;
    private   int            num_planlines;
    private   String         custPlanName;
    private   String[]       planLinesArray;
    private   String         error;

    /**
     * drops the reference to the connection.
     */
    public void clearLxmpConnection()
    {
        this.lxmpNetConn=null;
    }

    /**
     * sets the plan that all the appropriate new plans will inherit
     * so it can be reused for multiple multiplans.
     */
    public void setPlanData(Vector plandata)
    {
       this.planReader = new PlanReader(plandata);
       this.planLines  = planReader.getCount();
    }

    /**
     * Constructor
     */
    public MultiplePlanCreator(String NewCustPlanName, LxmpConnection lxmpConn)
    {
        custPlanName = NewCustPlanName;
        lxmpNetConn  = lxmpConn;
        planWriter   = new PlanWriter();
        num_planlines = 0;
    }


    public void appendData(String origPlanName, String password, String newDate)
    {
      planLines = 0;

      try
      {
        char chardata[] = Plan.getPlanData(origPlanName, lxmpNetConn);
        planReader = new PlanReader(chardata);
        planLines  = planReader.getCount();
        for (int i=0; i<planLines; i++)
        {
           planLinesArray = planReader.readLine(i);
           // Each line needs at least 8 fields: slot 2 becomes the password and slot 6 the date.
           // Field 8 is optional.
           planLinesArray[2] = password; // password
           planLinesArray[6] = newDate; // operation
           String ixn = "";

           if (planLinesArray.length > 8)
                    ixn = planLinesArray[8];

           planWriter.insertLine(planLinesArray[0],  // plan text name
                                 planLinesArray[1],  // displaytext
                                 planLinesArray[2],  // password
                                 planLinesArray[3],  // dependon
                                 planLinesArray[4],  // expected
                                 planLinesArray[5],  // matchString
                                 planLinesArray[6],  // operation
                                 planLinesArray[7],  // weights
                                 ixn,
                                 num_planlines);
            // Line numbering continues across appendData calls, so the lines of each appended plan
            // follow the previous ones.
            num_planlines++;
         }
         planWriter.save();
      }
      catch (JHLException jhl)
      {
          // Errors are stored, not thrown. They surface only through getPlan's exception.
          error=checkJHLMesg(jhl.getMessage());
      }
      catch (IOException io)
      {
          error= io.getMessage();
      }

    }  // appendData

    /**
     * return the plan - is any errors occur during creation then the
     * plan = null
     */
    public Plan getPlan(String timeString) throws MPCException
    {
        Plan plan = null;
        if (error != null)
           throw new MPCException(error);
        try
        {
            char chardata[]=planWriter.getPlanData();
            plan = new Plan(0,custPlanName,lxmpNetConn,timeString);
            plan.setPlanData(chardata);
            plan.savePlan();
        }
        catch (JHLException jhl)
        {
            error=checkJHLMesg(jhl.getMessage());
            plan = null;
        }


        // Thrown when no plan was created and saved, carrying the last stored error.
        if (plan == null)
           throw new MPCException(error);

        return(plan);
    }


    /**
     * internal function to parse the returned error text
     */
    private String checkJHLMesg(String jhlerr)
    {
      int i = 0;
      String err = "";

      // check for already existing plan error
      if (jhlerr.startsWith("plan in wrong state"))
         err  = "Scan "+custPlanName+ " already existing.";
      else
      {
        // check for command timeout
        i =  jhlerr.indexOf("unable to connect to");
        // For example, "cmd: unable to connect to host" becomes "Scan X: unable to connect to
        // host".
        if (i > 0)
           err ="Scan "+custPlanName+": "+jhlerr.substring(i);
        else
           err ="Scan "+custPlanName+": "+jhlerr;
      }

      return(err);
   }

   public  void  addQuestionVector(String catPath, Vector vec)
   {
      String name="";
      try
      {
         Enumeration e = vec.elements();
         while(e.hasMoreElements())
         {
            name = (String)e.nextElement();
            // Each name gets a ".xml" line with catPath in the password field and "+300" in the
            // weights field.
            planWriter.writeLine(name+".xml",
                  name, // displaytext
                  catPath, // password
                  "1", // dependon
                  "0", // expected
                  "0", // matchString
                  "$", // operation
                  "+300", // max path time
                  ""
            );
         }
      }
      catch (IOException io)
      {
          error= io.getMessage();
      }
   }
}	// MultiplePlanCreator END
