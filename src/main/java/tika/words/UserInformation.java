package tika.words;

/**
 * Represents user information.
 */
public class UserInformation
{
    /**
     * Gets the name of the user.
     */
    public String getName() { return name; }

    /**
     * Sets the name of the user.
     */
    public void setName(String value) 
    {
        name = value;
    }
    private String name;
    /**
     * Gets the initials of the user.
     */
    public String getInitials() { return initials; }

    /**
     * Sets the initials of the user.
     */
    public void setInitials(String value) 
    {
        initials = value;
    }
    private String initials;
    /**
     * Gets the address of the user.
     */
    public String getAddress() { return address; }

    /**
     * Sets the address of the user.
     */
    public void setAddress(String value) 
    {
        address = value;
    }
    private String address;
    /**
     * Gets default user information.
     */
    public static UserInformation getDefaultUser()
    {
        // Returns the same shared instance on every call, so changes made through its setters are
        // seen by every caller.
        return defaultUser;
    }

    /**
     * Starts with name, initials and address all null.
     */
    private static UserInformation defaultUser = new UserInformation();

}
