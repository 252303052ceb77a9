import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Serializable;

/**
 * Plan class is used to define a scan. It provides methods to modify attributes of a scan.
 *
 */
public class Plan implements Serializable {
    /** Indicates new scan (not performing) **/
    public static final int NEW_CUSTOMIZED = 0;
    /** Indicates existing scans (not performing) **/
    public static final int EXISTING_CUSTOMIZED = 1;
    /** Indicates pre-defined scans **/
    public static final int PREDEFINED = 2;
    /**
     * Delete mode of a plan indicates that plan deletion is in progress.
     */
    public static final int DELETING = 3;

    private String planName;

    /**
     * Transient fields are not serialized. After deserialization, uniquePlanName, planData,
     * outputName and lxmp are null until they are set again, for example with setLxmpConnection.
     */
    private transient String uniquePlanName;

    private transient char[] planData;
    private int planType;
    private transient String outputName;
    private transient LxmpConnection lxmp;

    // Owner of the plan, set to PROFILE by default.
    // A plan usually contains the owner in its name in the following format:
    // planname@<owner>@<hostname>.
    private String owner = LxPortal.PROFILE;
    // constants (used/referenced in external classes) used to distinguish the output
    public static final String TYPE_DISPLAY = "Display";
    public static final String TYPE_DOWNLOAD = "Download";
    
    public static final String CUSTOM_SCAN = "- CustomScan"; // file name post-fix indicating custom scan
    
    public static final String MULTIPLE_MACHINE = "multi"; // for multiple machines
    public static final String SINGLE_MACHINE = ""; // for single machines

    /**
     * This constructor leaves lxmp null and planType 0 (NEW_CUSTOMIZED). Every method that talks
     * to the server needs setLxmpConnection first.
     */
    public Plan() {

    }

    /**
     * Creates a scan object.
     * 
     * @param planType the type of a scan (pre-defined or customized) represented by one of the following:
     * {@link Plan#NEW_CUSTOMIZED}, {@link Plan#EXISTING_CUSTOMIZED}, {@link Plan#PREDEFINED}
     * @param planName a unique name for the scan
     * @param lxmp the connection
     * @param machines "" in case of one machine, "multi" for multiple machines.
     * @throws JHLException if the plan cannot be opened
     */
    public Plan(int planType, String planName, LxmpConnection lxmp, String machines) throws JHLException {
        // Pre-defined plans keep the bare name. All others get "@profile@host", with "@multi"
        // added when machines is anything other than "". In that branch machines must not be null.
        this.lxmp = lxmp;
        this.planType = planType;
        
        if(planType == PREDEFINED)
        {
        	this.planName = planName;
        }
        else
        {
	        if(machines.equals(SINGLE_MACHINE))
	        	// planname@profile@server
				this.planName = planName + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;
			else
				// planname@multi@profile@server
				this.planName = planName + "@" + MULTIPLE_MACHINE + "@" + LxPortal.PROFILE + "@" + LxPortal.sHostName;
        }

        planData = null;

        // A plan created for deletion is stored as EXISTING_CUSTOMIZED and is not opened, so
        // uniquePlanName and planData stay null.
        if (this.planType == DELETING) {
            this.planType = EXISTING_CUSTOMIZED;
            return;
        }
        // LDF_OpenPlan returns the unique plan name

        try {
            // The type is sent as its decimal digit: NEW_CUSTOMIZED is "0", EXISTING_CUSTOMIZED is
            // "1" and PREDEFINED is "2". These match the literals "1" and "2" used elsewhere.
            uniquePlanName = lxmp.LDF_OpenPlan(this.planName, new Integer(planType).toString());
        } catch (IOException ex) {
            throw new JHLException("IOException in OpenPlan " + planName);
        }
        // A null unique name means the server refused the open, and the connection's error text
        // becomes the exception message.
        if (uniquePlanName == null)
            throw new JHLException(this.lxmp.getErrorText());

        try {
            // Only existing customized plans load their data after the open. New and pre-defined
            // plans keep planData null.
            switch (planType) {
            case NEW_CUSTOMIZED:
                this.planData = null;
                break;
            case EXISTING_CUSTOMIZED:
                planData = LxmpUtils.getCharArray(LxmpUtils.fileReadintoString(lxmp, lxmp.LDF_GetPlan()));
                break;
            default:
                break;
            }
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
    }

    /**
     * Strips everything starting at the first '@' from a plan name.
     * 
     * @param name the full plan name, may be null
     * @return the plan name without owner and host part
     */
    public static String parsePlanName(String name) {
        String plain = name;
        if (name != null) {
            // The name is cut at the first '@'. For example, "scan@multi@prof@host" gives "scan".
            // A name without '@' and null are returned unchanged.
            int idx = name.indexOf("@");
            if (idx != -1)
                plain = name.substring(0, idx);
        }
        return plain;
    }

    /**
     * @return the type of a scan
     */
    public int getPlanType()
    {
    	return planType;
    }
    
    /**
     * Sets the type of a plan
     * 
     * @param PlanType possible types are {@link Plan#PREDEFINED}{@link Plan#EXISTING_CUSTOMIZED}
     *            {@link Plan#NEW_CUSTOMIZED}
     */
    public void setPlanType(int PlanType)
    {
    	this.planType = PlanType;
    }

    /**
     * Returns the type of the plan as a readable string.
     * 
     * @return "Plan." followed by the name of the type
     */
    public String getPlanTypeAsString() {
        String type;
        switch (planType) {
        case NEW_CUSTOMIZED:
            type = "NEW_CUSTOMIZED";
            break;
        case EXISTING_CUSTOMIZED:
            type = "EXISTING_CUSTOMIZED";
            break;
        case PREDEFINED:
            type = "PREDEFINED";
            break;
        // Values outside 0 to 2, including DELETING set through setPlanType, give "Plan.???".
        default:
            type = "???";
            break;
        }
        return "Plan." + type;
    }

    /**
     * Add some characters to the plan.
     * 
     * @param data
     *            data to add
     */
    public void extendPlanData(char[] data) {
        CharArrayWriter s = new CharArrayWriter();

        // Both the existing planData and data must be non-null, or a NullPointerException is
        // thrown. For example, 3 existing chars plus 2 new chars give a 5-char array.
        s.write(new StringBuffer().append(planData).append(data).toString(), 0, (data.length + planData.length));
        planData = s.toCharArray();
    }

    /**
     * The plan data is a binary string that uniquely defines a plan
     * 
     * @return the data of a plan
     */
    public char[] getPlanData() {
        return planData;
    }

    /**
     * Reads the data of the given plan.
     * 
     * @param planName the name of the plan
     * @param lxmp the connection
     * @return the data of the plan, <code>null</code> if the plan does not exist or cannot be read
     * @throws JHLException when an error occurs
     */
    public static char[] getPlanData(String planName, LxmpConnection lxmp) throws JHLException {
        try {
            String fileName = lxmp.LDF_GetPlan(planName);
            if (fileName == null) {
                LxmpUtils.ConsMesg("plan " + planName + " not existing");
                return null;
            }
            String strings[] = LxmpUtils.fileReadintoString(lxmp, fileName);
            if (strings == null)
                return null;
            return LxmpUtils.getCharArray(strings);
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
    }

    /**
     * Sets the data of a plan. The data is a binary string that uniquely defines
     * a plan.
     * 
     * @param planData the data of a plan
     */
    public void setPlanData(char[] planData) {
        this.planData = planData;
    }

    /**
     * Returns the name associated with the plan
     * 
     * @return the plan name
     */
    public String getPlanName() {
        return planName;
    } // getPlanName

    /**
     * The unique plan name is a unique id consisting of the plan name post
     * fixed with parameters
     * 
     * @return a unique id consisting of the plan name and parameters
     */
    public String getUniquePlanName() {
        return uniquePlanName;
    } // getUniquePlanName

    /**
     * Sets the unique plan name. The plan name is taken from the unique name
     * up to its last '-'.
     * 
     * @param uniquePlanName the unique plan name
     */
    public void setUniquePlanName(String uniquePlanName) {
        // The plan name becomes everything before the last '-'. For example, "scan@prof@host-007"
        // gives "scan@prof@host". With no '-', or one only at position 0, planName is unchanged. A
        // null argument throws.
        int lastIdx = uniquePlanName.lastIndexOf("-");
        if (lastIdx > 0)
            planName = uniquePlanName.substring(0, lastIdx);
        this.uniquePlanName = uniquePlanName;
    }

    /**
     * Sets the output name of a plan. The output name is a unique id used to
     * identify the location of the actual output. This name is created by
     * {@link #executePlan(String, String, String, String)}. If a plan object was
     * created to work on a new or existing plan (but not pre-defined) this
     * method can be used to inform the plan object about the actual output the
     * plan is generating (in order to be able to call methods like
     * {@link #getOutput()}.
     * 
     * @param output
     *            the name of the output of a plan
     */
    public void setOutputName(String output) {
        // A null, empty or whitespace-only value is ignored and the previous output name is kept.
        // Otherwise the trimmed value is stored.
        if (output != null) {
            output = output.trim();
            if (output.length() > 0) {
                outputName = output;
            }
        }
    } // setOutputName

    /**
     * If a plan has been executed, this method returns the output name. The
     * output name is a unique id used to identify the location of the actual
     * output. This name is created by
     * {@link #executePlan(String, String, String, String)}.
     * 
     * @return the name of the output of a plan
     */
    public String getOutputName() {
        return outputName;
    } // getOutputName()


    /**
     * Call this method if you want to close a plan.
     * 
     * @return true, if OK, false in case of failed
     * @throws JHLException
     *             containing the error information
     */
    public boolean closePlan() throws JHLException {
        try {
            if (!lxmp.LDF_ClosePlan())
                return false;
        } catch (IOException e) {
            throw new JHLException(e.getMessage());
        }

        return true;
    } // closePlan

    /**
     * Execute this plan. Note: this method will not wait until the plan is
     * executed. It will return as soon as the plan starts the execution.
     * 
     * @param template name of the plan to execute
     * @param userInput user input as string, may be null
     * @param parameters parameters as string, may be null
     * @param onStart start time as string, may be NULL in which case the plan
     *     starts immediately.
     * @return true, if everything is OK, false otherwise
     * @throws JHLException if there is an error
     */
    public boolean executePlan(String template, String userInput, String parameters, String onStart) throws JHLException {
        String callbackUrl = "$";
        String start = "now";
        String plan = template;

        if (onStart != null)
            start = onStart;
        // The request sent is "template@host;userInput;parameters". A null userInput or parameters
        // becomes the text "null". Without onStart, the start is "now".
        plan += "@" + LxPortal.sHostName; // post-fixed host name
        try {
            // A fresh output name replaces any previous one before execution. It stays set even
            // when the server then refuses to execute.
            outputName = createOutput();
            if (outputName == null)
                throw new JHLException(lxmp.getErrorText());
        } catch (JHLException ex3) {
            throw ex3;
        }
        try {
            if (lxmp.LDF_ExecutePlan(plan + ";" + userInput + ";" + parameters, outputName, callbackUrl, start) == false)
                return (false);
        } catch (IOException ex) {
            throw new JHLException("Plan.executePlan " + ex.getMessage());
        }
        return (true);
    } // executePlan

    /**
     * Check, if the plan is valid.
     * 
     * @return the result values of the check
     * @throws JHLException when an error occurs
     */
    public int[] checkPlan() throws JHLException {
        try {
            return lxmp.LDF_CheckPlan();
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
    } // checkPlan

    /**
     * Gives the status of a plan
     * 
     * @return PlanStatus
     * @throws JHLException
     *             when an error occurs
     * @see PlanStatus
     */
    public PlanStatus getPlanStatus() throws JHLException {
        try {
            // Null is returned when the server has no progress for this unique name.
            String progress[] = lxmp.LDF_PlanProgress(uniquePlanName);
            if (progress != null)
                return new PlanStatus(progress);
            else
                return null;
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
    }

    /**
     * Gives the status of a plan
     * 
     * @return PlanStatus
     * @throws JHLException
     *             when an error occurs
     * @see PlanStatus
     */
    public static PlanStatus getPlanStatus(String uniqueName, LxmpConnection lxmp) throws JHLException {
        try {
            String progress[] = lxmp.LDF_PlanProgress(uniqueName);
            if (progress != null)
                return new PlanStatus(progress);
            else
                return null;
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
    }

    /**
     * Call this method if you want to delete a plan. The plan is reset and
     * reopened before it is deleted.
     * 
     * @return true, if OK, false in case of failed
     * @throws JHLException
     *             containing the error information
     */
    public boolean deletePlan() throws JHLException {
        boolean flag = false;
        try {
            // The plan is reset before it is reopened. Pre-defined plans are opened with type "2"
            // and customized ones with "1". A customized plan of another owner leaves
            // uniquePlanName null, so nothing is deleted and false is returned.
            lxmp.LDF_ResetPlan(uniquePlanName, 0);
            if (planType == Plan.PREDEFINED) {
                uniquePlanName = lxmp.LDF_OpenPlan(planName, "2");
            } else {
                uniquePlanName = null;
	            // We only can delete plans that belong to us
	            if (LxPortal.PROFILE.equalsIgnoreCase(owner))
	                uniquePlanName = lxmp.LDF_OpenPlan(planName, "1");
            }
            if (uniquePlanName != null) {
                // LDF_DeletePlan takes no name. It is reached only after the open just above has
                // returned a unique name.
                flag = lxmp.LDF_DeletePlan();
            }
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
        return (flag);
    } // deletePlan

    /**
     * The "static" way to delete a plan
     * 
     * @return true, if OK, false in case of failed
     * @throws JHLException
     *             containing the error information
     */
    public static boolean deletePlan(LxmpConnection lxmp, String name) throws JHLException {
        boolean flag = false;
        String uniquePlanName;
        try {
            // Unlike the instance method, this always opens the plan as customized ("1") and does
            // not check the owner.
            uniquePlanName = lxmp.LDF_OpenPlan(name, "1");
            if (uniquePlanName != null) {
                flag = lxmp.LDF_DeletePlan();
            }
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
        return (flag);
    }

    /**
     * Reads the log file of the plan.
     * 
     * @return the lines of the log file, <code>null</code> if not available
     * @throws JHLException when an error occurs
     */
    public String[] getLogFile() throws JHLException {
    	
        String strings[] = null;
        String temp;
        try {
            temp = lxmp.LDF_GetLogPlan(uniquePlanName);
            // Null is returned when the server reports no log file for the plan.
            if (temp != null)
                strings = LxmpUtils.fileReadintoString(lxmp, temp);
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
        return (strings);
    } // getLogFile

    /**
     * Delete a Output or Report file
     * 
     * @return true, if OK, false in case of failed
     * @throws JHLException
     *             containing the error information
     */
    public boolean deleteOutput() throws JHLException {
        // we can only delete a file we know exists
        if (outputName != null && !outputName.equals("null")) {
            try {
                return lxmp.LCM_DeleteOutput(outputName);
            } catch (IOException ex) {
                throw new JHLException("Delete Output - " + ex.getMessage());
            }
        }
        return true;
    }

    /**
     * Delete a Output or Report file, "static" way
     * 
     * @return true, if OK, false in case of failed
     * @throws JHLException
     *             containing the error information
     */
    public static boolean deleteOutput(LxmpConnection lxmp, String output) throws JHLException {
        // we can only delete a file we know exists
        if (output != null && output.length() >= 1) {
            try {
                return lxmp.LCM_DeleteOutput(output);
            } catch (IOException ex) {
                throw new JHLException("Delete Output - " + ex.getMessage());
            }
        }
        return true;
    }

    /**
     * Retrieve a Output or Report file.
     * 
     * @return OK - the data string
     * @throws JHLException
     *             if connection not OK.
     */
    public String getOutput() throws JHLException {
        return getOutput(outputName, lxmp);
    }

    /**
     * "static" version of getOutput()
     * 
     * @return OK - the data string
     * @throws JHLException
     *             if connection not OK.
     */
    public static String getOutput(String output, LxmpConnection lxmp) throws JHLException {
        String ret = null;
        try {
            ret = lxmp.LCM_GetOutput(output);
        } catch (IOException ex) {
            throw new JHLException("Get output - " + ex.getMessage());
        }
        return ret;
    }

    /*
     * Retrieve a Output or Report file hint
     * ("creatorName;description;isReport;creationDate") "static" way
     * @param lxmp
     * @param outputName
     * @return
     * @throws JHLException
     */
    public static String getOutputExtended(LxmpConnection lxmp, String outputName) throws JHLException {
        String ret[] = null;
        try {
            ret = lxmp.LOC_GetOutputExtended(outputName);
        } catch (IOException ex) {
            throw new JHLException("Get output - " + ex.getMessage());
        }
        // The reply must have at least two elements whenever it is non-null, because only element
        // 1 is returned.
        if (ret != null && ret[1] != null)
            return ret[1];
        else
            return null;
    }

    /*
     * Retrieve an output or a report file from a remote location.
     * @param output name of output
     * @param lxmp connection
     * @param lxmpOutput connection to the output's home host
     * @throws JHLException
     */
    public static String getOutputRemoteMulti(String output, LxmpConnection lxmp, LxmpConnection lxmpOutput)
        throws JHLException
    {
        String t = null;
        String ret[] = null;
        String errmesg = null;
        try {
            // Element 2 of the port list is used as the LCM port of the output's host. A
            // non-numeric entry throws NumberFormatException, which is not converted to a
            // JHLException.
            int lcm_port = Integer.parseInt(lxmpOutput.LOC_GetPortNumbers()[2]);
            ret =
                lxmp.LOC_GetOutputExtended(output, lxmpOutput.getIPAddress(), lcm_port, true);
            // Only element 0 of the reply is returned. A null reply or null element 0 becomes an
            // exception rather than a null result.
            if (ret != null && ret[0] != null)
                t = ret[0];
            else {
                errmesg =
                    "Failed to fetch output on server " + lxmpOutput.getHostName()
                        + ".\nDetails: connection to LCM refused.";
                LxmpError error = lxmp.getErrorInfo();
                // Only one retry is made, and only for error code "19" from component "SRV" after
                // the output host has enabled its LCM port for this host. If the retry also fails,
                // errmesg stays set and the exception is thrown.
                if (error != null && error.Code.equals("19") && error.Comp.equals("SRV")
                    && lxmpOutput.enableLcmPort(lxmp.getHostName()))
                {
                    // retry once the LCM port has been enabled
                    ret = lxmp.LOC_GetOutputExtended(output, lxmpOutput.getIPAddress(), lcm_port, true);
                    if (ret != null && ret[0] != null) {
                        t = ret[0];
                        errmesg = null;
                    }
                }
            }
        } catch (IOException ex) {
            errmesg = "Get Output Remote - " + ex.getMessage();
        }
        if (errmesg != null)
            throw new JHLException(errmesg);
        return t;
    }

    /*
     * Save an output or a report file to a remote location.
     * @param lxmp connection to the target host
     * @param filename
     * @param location where to save
     * @throws JHLException
     */
    public static boolean saveRemoteOutput(LxmpConnection lxmp, String filename, String location) throws JHLException
    {
        boolean saved = false;
        String errmesg;
        LxmpConnection lxmpTemp = null;
        try {
            // CREATE temp. CONNECTION TO LOCALHOST, USE LCM
            lxmpTemp = new LxmpConnection();
            lxmpTemp.openLxmpConnection();
            String[] portnumbers = lxmp.LOC_GetPortNumbers();
            // target: LCM port and address of the given connection
            String t = lxmpTemp.LCM_SaveLocalOutput(filename, location,
                Integer.parseInt(portnumbers[2]) + ":" + lxmp.getIPAddress());
            // A reply counts as saved only if it is longer than one character after trimming. A
            // null, empty or one-character reply yields false without an exception.
            if (t != null && t.trim().length() > 1)
                saved = true;
            errmesg = null;
        } catch (IOException ex) {
            errmesg = "Save (remote) output - " + ex.getMessage();
        }
        // The temporary connection is closed after an IOException as well as on success, before
        // the error is rethrown.
        if (lxmpTemp != null) {
            lxmpTemp.closeLxmpConnection();
        }
        if (errmesg != null)
            throw new JHLException(errmesg);
        return saved;
    }

    /*
     * Save an output or a report file to a LOCAL location.
     * @param filename
     * @param location where to save
     * @throws JHLException
     */
    public static boolean saveLocalOutput(LxmpConnection lxmp, String filename, String location) throws JHLException {
        String t = null;
        try {
            // The same rule as the remote save applies: a null reply or one of at most one
            // character after trimming means not saved. A null target means the output stays on
            // the local host.
            if ((t = lxmp.LCM_SaveLocalOutput(filename, location, null)) == null || t.trim().length() <= 1)
                return false;
        } catch (IOException ex) {
            throw new JHLException("Save (local) output - " + ex.getMessage());
        }
        return true;
    } // saveLocalOutput

    /**
     * Renames this plan.
     * 
     * @param newName of the plan. This must be a string without any white space.
     *            If the current name has a suffix starting with <code>@</code>,
     *            it is added to the newName.
     * @return true, if OK, false in case of failure
     * @throws JHLException
     *             containing error information
     */
    public boolean renameExistingPlan(String newName, LxmpConnection lxmp) throws JHLException {
        boolean flag = false;
        String oldName = getPlanName();
        String theName = newName; // new plan name
        String errmesg = null;// for joined error messages
        // if old name has postfix, rebuild new name 
        int i = oldName.indexOf("@");
        // The suffix from the first '@' onward is kept. For example, old name "scan@prof@host" and
        // new name "x" give "x@prof@host". A name starting with '@' keeps no suffix.
        if (i > 0)
        	theName += oldName.substring(i);

        try {
            // This uses the connection passed in, not the field. The method either returns true or
            // throws, because a false reply is turned into an exception that carries the server's
            // error text.
            flag = lxmp.LDF_RenamePlan(oldName, theName);
            if (!flag) {
                errmesg = "\nReason: " + lxmp.getErrorText();
            } else { // ok, rename succeeded against server
                // reset Plan object
                uniquePlanName = null;
                planName = theName;
            }

        } catch (IOException ex) {
            errmesg = ex.getMessage();
        }
        if (errmesg != null) {
            String pType = (planType == Plan.PREDEFINED) ? "predefined": "customized";
            throw new JHLException("Failed to rename " + pType + " scan." + errmesg);
        }

        return flag;
    } // renameExistingPlan
    
    /**
     * Saves the plan identified by uniquePlanName
     * 
     * @return true, if OK, false in case of failed
     * @throws JHLException
     *             containing the error information
     */
    public boolean savePlan() throws JHLException {
        boolean flag = false;
        try {
            // This exception is thrown inside the try but is not an IOException, so it reaches the
            // caller unchanged. The data sent may be null.
            if (planType == PREDEFINED)
                throw new JHLException(new String("Save not allowed for pre-defined plans"));
            flag = lxmp.LDF_PutPlan(getPlanData());
        } catch (IOException ex) {
            throw new JHLException(new String("IOE") + ex.getMessage());
        }
        return (flag);
    } // savePlan

    /**
     * Opens a plan.Can be used to (re-)open a plan this plan object has been
     * working on. Throws, if the plan cannot be opened.
     * 
     * @throws JHLException
     *             if plan cannot be opened
     */
    public void openPlan() throws JHLException {
        String filename;
        String str;
        try {
            // The stored type goes out as its decimal digit, as in the constructor. Only
            // EXISTING_CUSTOMIZED reloads planData; NEW_CUSTOMIZED and PREDEFINED clear it.
            filename = lxmp.LDF_OpenPlan(planName, new Integer(planType).toString());
            if (filename == null)
                throw new JHLException(lxmp.getErrorText());
            uniquePlanName = filename;
        } catch (IOException ex) {
            throw new JHLException("IOException in OpenPlan " + planName);
        }
        if (planName == null)
            throw new JHLException(lxmp.getErrorText());

        try {
            switch (planType) {
            case NEW_CUSTOMIZED:
            case PREDEFINED:
                this.planData = null;
                break;
            case EXISTING_CUSTOMIZED:
                str = lxmp.LDF_GetPlan();
                planData = LxmpUtils.getCharArray(LxmpUtils.fileReadintoString(lxmp, str));
                break;
            default:
                break;
            }
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
    } // openPlan

    /**
     * Opens the plan as customized or pre-defined plan without reading its data.
     * On failure the unique plan name is set to the plan name.
     * 
     * @throws JHLException
     *             if plan cannot be opened
     */
    public void doOpenPlan() throws JHLException {
        int planType = getPlanType();
        String errmesg;
        try {
            // Only "1" or "2" is sent, so NEW_CUSTOMIZED is opened as customized. This local
            // planType hides the field.
            String type = "1";
            if (planType == PREDEFINED)
                type = "2";
            String filename = lxmp.LDF_OpenPlan(getPlanName(), type);
            errmesg = null;
            if (filename == null)
                errmesg = "Unable to open plan";
            else
                uniquePlanName = filename;
        } catch (IOException ex) {
            errmesg = ex.getMessage();
        }
        // On failure, uniquePlanName falls back to the plain plan name, so later calls still send
        // a non-null name.
        if (errmesg != null) {
            uniquePlanName = planName;
            throw new JHLException(errmesg);
        }
    } // doOpenPlan

    /**
     * Call this method if you want to reset a plan
     * 
     * @return true, if OK, false in case of failed
     * @throws JHLException
     *             containing the error information
     */
    public static boolean resetPlan(String uniquePlanName, LxmpConnection lxmp) throws JHLException {
        return (resetPlan(uniquePlanName, lxmp, 0));
    }

    /**
     * Call this method if you want to reset a plan
     * 
     * @return true, if OK, false in case of failed
     * @throws JHLException
     *             containing the error information
     */
    public static boolean resetPlan(String uniquePlanName, LxmpConnection lxmp, int mode) throws JHLException {
        boolean flag = false;
        try {
            flag = lxmp.LDF_ResetPlan(uniquePlanName, mode);
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
        return (flag);
    } // resetPlan

    /**
     * Empty a plan.
     * 
     * @return true, if OK, false in case of failed
     * @throws JHLException
     *             containing the error information
     */
    public boolean cleanPlan() throws JHLException {
        boolean flag = false;
        try {
            flag = lxmp.LDF_CleanPlan();
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
        return (flag);
    } // cleanPlan

    /**
     * Check whether a plan exists in table
     * 
     * @param lxmp <code>LxmpConnection</code> of profile
     * @param planName the name of the plan
     * @param planType string containing "pred" or "cust"
     * @return <code>true</code> if the plan exists in table
     * @throws JHLException if operation fails
     */
    public static boolean isPlanExisting(LxmpConnection lxmp, String planName, String planType) throws JHLException {
        String pt_int = null;
        boolean answer = false;
        if (planType == null)
            return answer;
        // Matching is a case-insensitive prefix test. For example, "Customized" maps to "1" and
        // "PRED" maps to "2". Null or any other type returns false without asking the server.
        planType = planType.toLowerCase();
        if (planType.startsWith("cust"))
            pt_int = "1";
        else if (planType.startsWith("pred"))
            pt_int = "2";
        else
            return answer;
        try {
            answer = lxmp.LDF_ExistingPlans(pt_int, planName);
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
        return answer;
    }

    /**
     * Return the plan to which this object is connected as a string. Method
     * used for information purposes, e.g., in debuggers
     * 
     * @return identification of a plan
     */
    public String toString() {
        return "plan=" + planName + " unique plan=" + uniquePlanName;
    }

    /**
     * Returns a list of active plans.
     * 
     * @return an array describing the active plans; the state entries are
     *         converted to readable text where possible.
     * @throws JHLException
     *             if plan cannot be retrieved
     * @see PlanStatus
     */
    public static String[] getActivePlans(LxmpConnection lxmp) throws JHLException
    {
    	return getActivePlans(lxmp, null);
    }
    /**
     * Returns a list of active plans.
     * 
     * @return an array describing the active plans; the state entries are
     *         converted to readable text where possible.
     * @param profileName the profile name
     * @throws JHLException
     *             if plan cannot be retrieved
     * @see PlanStatus
     */
    public static String[] getActivePlans(LxmpConnection lxmp, String profileName) throws JHLException {
        String planTriplet[] = null;
        try {
            planTriplet = lxmp.LDF_GetAllActivePlans(profileName);
            if (planTriplet != null) {
                // Odd indices hold states. For example, in [name, state, name, state], entries 1
                // and 3 are converted to text. A state with no text keeps its raw value. A
                // non-numeric state fails the whole call.
                for (int i = 1; i < planTriplet.length; i += 2) { // leave only
                                                                                  // status
                    try {
                        int[] dummy = new int[1];
                        dummy[0] = Integer.parseInt(planTriplet[i]);
                        String st = PlanStatus.stateToString(dummy[0]);
                        if (st != null) // if something goes wrong, we use the
                                        // raw state value
                            planTriplet[i] = st;
                    } catch (NumberFormatException e) {
                        throw new JHLException(e.getMessage());
                    }
                }
            }
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
        return planTriplet;
    } // getActivePlans

    /**
     * "static" version of getExistingPlans(), no connection managed within this
     * table
     * 
     * @param lxmp the connection
     * @return a list of existing plans
     * @throws JHLException
     *             if get operation fails
     */
    public static String[] getExistingPlans(LxmpConnection lxmp) throws JHLException {
        String planTriplet[] = null;
        try {
            planTriplet = lxmp.LDF_ExistingPlans();
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
        return planTriplet;
    }

    /**
     * Abort a running plan
     * 
     * @param lxmp
     * @throws JHLException
     */
    public static boolean abortPlan(String uid, LxmpConnection lxmp) throws JHLException {
        boolean ok = false;
        try {
            ok = lxmp.LDF_KillPlan(uid);
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
        return ok;
    } // abortPlan

    // PRIVATE and PROTECTED METHODS BELOW

    private String createOutput() throws JHLException {
        try {
            return lxmp.LCM_CreateUniqueOutput();
        } catch (IOException ex) {
            throw new JHLException(ex.getMessage());
        }
    } // createOutput

    public LxmpConnection getConnection() {
        return lxmp;
    }

    /** 
    * Checks to see if this plan can be executed now by asking the host for its service constraints.
    * @param host the host to check
    * @param maxPlansSet whether the user is asked for confirmation if another service is already active
    * @return <code>null</code> if the plan can be executed, otherwise an array of length 2 containing a status
    *     indicator ("0" asks for confirmation) and a message
    */
    public String[] limitExecution(String host, boolean maxPlansSet) {
        String[] ret = new String[2];
        // ret[0] is "1" when no confirmation is asked and "0" when the user should confirm. Status
        // 0 returns null. Status 1 asks only if maxPlansSet is true. Status 2 always asks. Any
        // other status or an IOException gives "1" with a message.
        ret[0] = "1";

        try {
            int status = this.lxmp.LDF_LimitPlan(host);
            if (status == 0)
                return null;

            switch (status) {
                case 1:
                    ret[1] = "Another service is already active.";
                    if (maxPlansSet) {
                        ret[1] += "\nAre you sure to add another task?";
                        ret[0] = "0";
                    }
                    break;
                case 2:
                    ret[1] = "Another service is already pending.\nAre you sure to add another task?";
                    ret[0] = "0";
                    break;
                default:
                    ret[1] = "Unexpected error while checking service constraints.";
                    break;
            }
        } catch (IOException ioe) {
            ret[1] = "Plan.limitExecution: " + ioe.getMessage();
        }

        return ret;
    } // limitExecution
    
    /**
     * Get the <code>LxmpConnection</code> connection, to which the current
     * plan is connected
     * 
     * @return <code>LxmpConnection lxmp</code>
     */
    public LxmpConnection getLxmpConnection() {
        return lxmp;
    }

    /*
     * This method sets the lxmp connection.  This is needed 
     * when a plan object is transferred to another lxmp and it is not required to
     * maintain the connection from which the plan was originally acquired.
     */
    public void setLxmpConnection(LxmpConnection theLxmp) {
        lxmp = theLxmp;
    }

    public String getErrorDetails() {
        return lxmp.getErrorText();
    }

    public static String ExtractSequenceNumber(String theName) {
        String seqnum = "000";
        int lastIdx = -1;
        // The text after the last '-' is returned. For example, "scan@p@h-012" gives "012". Null
        // or a name without '-' gives "000", and a trailing '-' gives "".
        if (theName != null && (lastIdx = theName.lastIndexOf("-")) >= 0)
            seqnum = theName.substring(lastIdx + 1);

        return seqnum;
    }

    /**
     * This method will attempt to verify that the server containing
     * the OutPost server is the connected and ready to accept commands.
     * 
     * @return returns true if connection is still up and healthy or if the caller chose to continue processing.
     */
    public boolean validateOutPost(OutPost out, String where) {
        // With no OutPost or no connection there is nothing to check, which counts as reachable.
        if (out == null || lxmp == null)
            return true;

        if (out.isServerUpAndConnected(false, true)) {
            return true;
        } else {
            // Figure out the cause of failure
            String optional = null;
            int theErr;
            if ((theErr = lxmp.getConnectStatus()) == 1)
                optional = " timed out";
            else if (theErr == 2)
                optional = " is not responding";
            else if (theErr == 3)
                optional = " has become invalid";
            else
                optional = "";

            String errmesg = "Connection to " + out.getRemoteHost() + optional + ".\n";
            errmesg += "while deleting scan " + getPlanName() + ".\n";

            int answer = MessageDialog.okMessage(where, errmesg + "Do you want to continue processing?");
            // Answer 0 of the dialog means the user chose to continue processing.
            if (answer == 0) {
                return true;
            } else {
                return false;
            }
        }
    } // validateOutPost

    private static String prepareReturn(String errmesg) {
        // The argument must not be null. An empty collection of messages becomes null, meaning no
        // error.
        if (errmesg.length() <= 0)
            errmesg = null;

        return errmesg;
    }

    /**
     * Delete a plan on a remote server. Without a status the plan itself is
     * deleted, if it is pre-defined or belongs to the current profile.
     * Otherwise the scan is killed (if running), its output is deleted and,
     * for pre-defined or own plans, the plan is reset.
     * 
     * @return the collected error messages, or <code>null</code> if everything
     *         succeeded or the caller chose not to continue processing.
     */
    public String deleteFullPlan(OutPost out, String status, String where) {
        boolean ownPlan = false;

        if (planType == PREDEFINED || LxPortal.PROFILE.equalsIgnoreCase(owner))
            ownPlan = true;

        if (status == null) {
            boolean plan_release = false;

            try {
                if (ownPlan) {
                    // Only pre-defined plans and plans owned by the current profile are deleted.
                    // Plans owned by others count as released without asking the server.
                    plan_release = Plan.deletePlan(lxmp, getPlanName());
                } else {
                    plan_release = true;
                }
            } catch (Exception e) {
                plan_release = false;
            }

            String errmesg = null;
            // A failure is reported only if the OutPost server is still reachable or the user
            // chose to continue. Otherwise null is returned, so null does not always mean success.
            if (plan_release == false && validateOutPost(out, where)) {
                errmesg = "Failed to delete scan " + getPlanName() + "\n";
            }

            return errmesg;
        } // endif

        // An action type of 2 runs all three steps: kill, delete output, reset. Any other positive
        // value skips the kill. Zero or less does nothing and returns null.
        int actionType = PlanStatus.whichActions(status);
        String errmesg = "";

        // - 1. Issue Kill plan command if task is running, block for confirmation of stopped plan state.

        if (actionType == 2) {
            boolean doKill = false;

            try {
                doKill = Plan.abortPlan(getUniquePlanName(), lxmp);
            } catch (Exception e) {
                doKill = false;
            }

            if (doKill == true) {
                // poll the status a few times until the killed scan is ready
                int repeat = 3;
                // This loop checks the status at most three times (repeat is 2, 1, then 0) and
                // sleeps 500 ms only between checks, so waiting for a killed scan takes about one
                // second at most. An interrupted sleep sets repeat to 0, so the next decrement
                // ends the loop.
                while (--repeat >= 0) {
                    PlanStatus currPlanStatus = null;

                    try {
                        currPlanStatus = Plan.getPlanStatus(uniquePlanName, lxmp);
                    } catch (Exception e) {
                        currPlanStatus = null;
                    }

                    // Polling also stops when no status comes back or when this is the last pass.
                    // Deletion then goes ahead even if the scan never reported ready.
                    if (currPlanStatus == null || currPlanStatus.isPlanReady() || repeat <= 0)
                        break;

                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        repeat = 0;
                    }
                } // endwhile
            } else {
                // A failed kill does not stop the sequence. The message is collected and the
                // output is still deleted, unless the connection is gone and the user declines to
                // go on.
                if (validateOutPost(out, where)) {
                    errmesg += "Failed to kill scan\n";
                } else {
                    return prepareReturn(errmesg); // - Out of plans set connection was broken
                }
            }
        }

        // - 2. Issue Remove Output on remote

        if (actionType > 0) {
            boolean doDeleteOP = false;

            try {
                doDeleteOP = deleteOutput();
            } catch (Exception e) {
                doDeleteOP = false;
            }

            if (doDeleteOP == false) {
                if (validateOutPost(out, where)) {
                    errmesg += "Failed to delete output\n";
                } else {
                    return prepareReturn(errmesg); // - Out of plans set connection was broken
                }
            }

            // - 3. Issue Cancel Plan

            boolean doCancel = false;

            if (ownPlan) {
                LxmpUtils.DebgMesg("++ deleteFullPlan: u = " + getUniquePlanName());

                try {
                    // Mode 2 is used here, while deletePlan resets with mode 0. Only own or
                    // pre-defined plans are reset; for others the step counts as done.
                    doCancel = Plan.resetPlan(getUniquePlanName(), lxmp, 2);
                } catch (Exception e) {
                    doCancel = false;
                }
            } else {
                doCancel = true;
            }

            if (doCancel == false) {
                if (validateOutPost(out, where)) {
                    errmesg += "Failed to delete scan\n";
                } else {
                    return prepareReturn(errmesg); // - Out of plans set connection was broken
                }
            }
        }

        return prepareReturn(errmesg);
    }
}
