package tika.words;

/**
 * Connection settings for a timestamp server. Without a server URL these settings produce no
 * connection data, so no server is contacted.
 */
public class PdfDigitalSignatureTimestampSettings {
    /// <summary>
    /// Creates timestamp details.
    /// </summary>
    public PdfDigitalSignatureTimestampSettings() {
        // Leaves the server URL null, so the settings stay inert until a URL is set.
        this(null, null, null);
    }

    /// <summary>
    /// Creates timestamp details.
    /// </summary>
    /// <param name="serverUrl">Url of timestamp server.</param>
    /// <param name="userName">User name of timestamp server.</param>
    /// <param name="password">Password of timestamp server.</param>
    public PdfDigitalSignatureTimestampSettings(String serverUrl, String userName, String password) {
        // The default timeout is 100 seconds. The public getter and setter express the timeout in
        // milliseconds.
        this(serverUrl, userName, password, tika.words.internal.Duration.fromSeconds(100.0));
    }

    private PdfDigitalSignatureTimestampSettings(String serverUrl, String userName, String password, tika.words.internal.Duration timeout) {
        this.serverUrl = serverUrl;
        this.userName = userName;
        this.password = password;
        this.timeout = timeout;
    }

    /// <summary>
    /// Creates timestamp details.
    /// </summary>
    /// <param name="serverUrl">Url of timestamp server.</param>
    /// <param name="userName">User name of timestamp server.</param>
    /// <param name="password">Password of timestamp server.</param>
    /// <param name="timeout">Timeout.</param>
    public PdfDigitalSignatureTimestampSettings(String serverUrl, String userName, String password, long timeout) {
        // The timeout argument is in milliseconds, matching getTimeout and setTimeout.
        this(serverUrl, userName, password, tika.words.internal.Duration.fromMilliseconds(timeout));
    }

    /// <summary>
    /// Gets url of timestamp server.
    /// </summary>
    public String getServerUrl() {
        return serverUrl;
    }

    /// <summary>
    /// Sets url of timestamp server.
    /// </summary>
    public void setServerUrl(String value) {
        serverUrl = value;
    }

    /// <summary>
    /// Gets user name of timestamp server.
    /// </summary>
    public String getUserName() {
        return userName;
    }

    /// <summary>
    /// Sets user name of timestamp server.
    /// </summary>
    public void setUserName(String value) {
        userName = value;
    }

    /// <summary>
    /// Gets password of timestamp server.
    /// </summary>
    public String getPassword() {
        return password;
    }

    /// <summary>
    /// Sets password of timestamp server.
    /// </summary>
    public void setPassword(String value) {
        password = value;
    }

    /// <summary>
    /// Gets timeout.
    /// </summary>
    public long getTimeout() {
        return tika.words.internal.Duration.toMilliseconds(timeout);
    }

    /// <summary>
    /// Sets timeout.
    /// </summary>
    public void setTimeout(long value) {
        timeout = tika.words.internal.Duration.fromMilliseconds(value);
    }

    final tika.words.internal.ServerConnection toTimestampSettingsData() {
        // A null URL means no timestamping, and the user name and password are then ignored. An
        // empty URL is not treated as absent.
        if (serverUrl == null) return null;

        return new tika.words.internal.ServerConnection(getServerUrl(), getUserName(), getPassword(), timeout);
    }

    private String serverUrl;
    private String userName;
    private String password;
    private tika.words.internal.Duration timeout;
}
