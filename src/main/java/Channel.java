/**
 * A folder marked as CHANNEL that carries a channel kind, one of the four constants, and a Plan
 * that is not serialised. getChannelPlan builds a type-1 Plan on first use, naming it from the
 * stored plan name or, if none is set, from the folder name, profile and host joined by "@", with
 * "-" appended as the unique name. setChannelPlan replaces the plan and takes over its name.
 */
public class Channel extends Folder
{
  public static final int FREE_CHANNEL = 1;
  public static final int SUBSCRIBED_CHANNEL = 2;
  public static final int DEMO_CHANNEL = 3;
  public static final int CUSTOMIZED_CHANNEL = 4;


  private int channelType;
  private String sPlanName;

  private transient Plan channelPlan;

  public Channel()
  {
    this.setFolderType(CHANNEL);
  }


  public Channel(int nType)
  {
    this.setFolderType(CHANNEL);
    this.channelType = nType;

    channelPlan = null;
    sPlanName = null;


  }

  public String getChannelPlanName()
  {
    return sPlanName;
  }

  public Plan getChannelPlan()
  {
    if (channelPlan == null) {
      if (sPlanName == null) // a scan folder not run yet: its plan is named as CustomChannelEdit shows it
        sPlanName = lxFolderName + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;
      channelPlan = new Plan();
      channelPlan.setPlanType(1);

      channelPlan.setUniquePlanName(new StringBuffer().append(sPlanName).append("-")
                                    .toString());

    }
    return channelPlan;
  }

  public void setChannelPlan(Plan p)
  {
    this.channelPlan = p;

    sPlanName = p.getPlanName();

  }

  public void setChannelType(int nType) {
    channelType = nType;
  }

  public int getChannelType()
  {
    return channelType;
  }
}
