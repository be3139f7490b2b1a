package tika.words.internal;

/**
 * Connection parameters of a signing server.
 */
public final class ServerConnection
{

    /**
     * Initializes a new instance of the ServerConnection class.
     * @param serverUrl Server URL.
     * @param userName User name.
     * @param password Password.
     * @param proxy Proxy.
     */
    public ServerConnection(String serverUrl, String userName, String password, Duration proxy)
    {
        // All values are stored as given, with no checks. Null values are kept and returned
        // unchanged by the getters.
        this.serverUrl = serverUrl;
        this.userName = userName;
        this.password = password;
        this.proxy = proxy;
    }

    /**
     * Gets server URL.
     * @return Returns server URL.
     */
    public final String getServerUrl()
    {
        return this.serverUrl;
    }

    /**
     * Gets user name.
     * @return Returns user name.
     */
    public final String getUserName()
    {
        return this.userName;
    }

    /**
     * Gets password.
     * @return Returns password.
     */
    public final String getPassword()
    {
        return this.password;
    }

    /**
     * Gets proxy.
     * @return Returns proxy.
     */
    public final Duration getProxy()
    {
        return this.proxy;
    }
    
    /**
     * No setters exist, so these values never change after construction.
     */
    private String serverUrl;
    private String userName;
    private String password;
    private Duration proxy;
}
