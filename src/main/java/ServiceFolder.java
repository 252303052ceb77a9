/**
 * Folder subtype that sets its type to SERVICE on construction and carries a service's
 * configuration file, type, company limit and subdirectory, all set at once by setServiceDetails,
 * which raises a negative limit to zero and stores the trimmed subdirectory, or "general" when it
 * is null or blank.
 */
public class ServiceFolder extends Folder {
    private String serviceFile;
    private String serviceType;
    private int maxNumberOfCompanies;
    private String subDirectory;

    public ServiceFolder() {
        super();

        // service folder type
        setFolderType(SERVICE);
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceDetails(String cfile, String stype,
        int companienum, String subdir) {
        serviceFile = cfile;
        serviceType = stype;
        maxNumberOfCompanies = companienum;

        if (maxNumberOfCompanies < 0)
            maxNumberOfCompanies = 0;

        String tmp = "general";

        if ((subdir != null) && (subdir.trim().length() > 0)) {
            tmp = subdir.trim();
        }

        subDirectory = tmp;
    }

    public String getSubDirectory() {
        return subDirectory;
    }

    public String getServiceFile() {
        return serviceFile;
    }

    public int getMaxCompanies() {
        return maxNumberOfCompanies;
    }
}
