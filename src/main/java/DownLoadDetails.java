import java.io.BufferedReader;
import java.io.IOException;

/**
 * The constructor does all the work: it asks for customer details, uploads them and, for Support
 * Portal, moves the call file. Callers read the outcome through isUpdated, getErrorText and
 * isValidData.
 */
public class DownLoadDetails 
{
	private boolean updated = false;
	private boolean dataCheck = true;
	private String sError;
	
	//Method to remove the original SP_Call_Info after copying
	public static void deleteCaseDescription(String RefNo)
	{
		// RefNo "42" gives "ChannelsStore/SP_Call_Info/call42.xml". A failure is only printed.
		String sPath = "ChannelsStore/SP_Call_Info/" + "call" + RefNo + ".xml";
		try{
		LxPortal.lxmpLogin.deleteFile(sPath);
		}
		catch (EpicException e)
		{
			e.printStackTrace();
		}
	}

	public DownLoadDetails(LxmpConnection lxmpIn, String channel, String fileName )
	{
		if (channel == null)
		{
			channel = "Undefined Service";
		}
		CustomerDetailsDialog cd = new CustomerDetailsDialog(LxPortal.parentFrame, "Customer Details", channel);
		cd.setVisible(true);
		String xmlDetails = cd.getDetails();
		// dataCheck false marks a cancel, so a cancel can be told apart from a failed upload.
		if (xmlDetails == null)
		{
			// user clicked on the cancel button

			updated = false;
			dataCheck = false;
			return;
		}

		try
		{
			updated = LxmpUtils.stuffDataWithOutput(lxmpIn, fileName , "service_info.xml", xmlDetails.toCharArray());
			// On failure, sError takes the server error text when there is one, and the Support
			// Portal step is skipped.
			if (!updated)
			{
				LxmpError error = lxmpIn.getErrorInfo();
				if (error != null)
				{
					sError = error.Text;
				}
				return;
			}
			//For the Support Portal channel the call file is copied and the original SP_Call_Info file removed.
			if (channel.equalsIgnoreCase("Support Portal"))
			{
				try 
				{
					//Copy the contents to the local repository and remove the call Remote
					String sPath = "ChannelsStore/SP_Call_Info/" + "call" + fileName + ".xml";
					if (!LxPortal.lxmpLogin.isServerFile(sPath))
					{
						//Case Description does not exists.
					}
					else
					{
						StringBuffer sbData = new StringBuffer();
						// The read uses a leading "/", while isServerFile and deleteFile use the
						// path without it.
						BufferedReader brStream = LxPortal.lxmpLogin.getFile("/" + sPath);
						if (brStream != null)
						{
							String sLine = null;
							try
							{
								while ((sLine = brStream.readLine()) != null)
								{
									sbData.append(sLine + "\n");
								}
							}
							finally
							{
								LxPortal.lxmpLogin.closeFile(brStream);
							}
						}
						//Send the file and, once it is sent, remove the original SP_Call_Info file.
						updated = LxmpUtils.stuffDataWithOutput(lxmpIn, fileName, "call" + fileName + ".xml", sbData.toString().toCharArray() );
						if (updated && brStream != null)
						{
							deleteCaseDescription(fileName);
						}
					}
				}
				catch (EpicException ef)
				{
					updated = false;
					sError = "Call description call" + fileName + ".xml could not be copied [" + ef.getMessage() + "]";
					ef.printStackTrace();
				}
				catch (IOException ei)
				{
					updated = false;
					sError = "Call description call" + fileName + ".xml could not be copied [" + ei.getMessage() + "]";
					ei.printStackTrace();
				}
			}
		}
		catch (JHLException e)
		{
			updated = false;
			LxPortal.writeLog(this, e.getMessage(), 8);
			MessageDialog.okMessage("Error", e.getMessage() + " customer details");
			return;
		}
	}

	public boolean isUpdated()
	{
		return updated;
	}
	
	public String getErrorText()
	{
		return sError;
	}
	
	public boolean isValidData()
	{
		return dataCheck;
	}
}
