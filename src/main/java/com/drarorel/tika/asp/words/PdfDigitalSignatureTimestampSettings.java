package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ConnectionConfig;
import com.drarorel.tika.asp.words.internal.PdfServerCredentials;

/// <summary>
/// Contains settings for creating a digital signature and timestamping it with a Time Stamp Authority.
/// </summary>
public class PdfDigitalSignatureTimestampSettings {
    /// <summary>
    /// Creates an empty <see cref="PdfDigitalSignatureTimestampSettings"/> object.
    /// </summary>
    public PdfDigitalSignatureTimestampSettings() {
        // Without a server URL, createInternalTimestampSettings returns null.
        this(null, null, null);
    }

    /// <summary>
    /// Creates new <see cref="PdfDigitalSignatureTimestampSettings"/> instance.
    /// </summary>
    /// <param name="serverUrl">The URL for a Time Stamp Authority server.</param>
    /// <param name="userName">The user name for authenticating to the <paramref name="serverUrl"/>.</param>
    /// <param name="password">The password for authenticating to the <paramref name="serverUrl"/>.</param>
    public PdfDigitalSignatureTimestampSettings(String serverUrl, String userName, String password) {
        // The default read timeout is 100 seconds, reported by getTimeout as 100000 ms.
        this(serverUrl, userName, password, ConnectionConfig.fromSeconds(100.0));
    }

    private PdfDigitalSignatureTimestampSettings(String serverUrl, String userName, String password, ConnectionConfig timeout) {
        this.serverUrl = serverUrl;
        this.userName = userName;
        this.password = password;
        this.timeout = timeout;
    }

    /// <summary>
    /// Creates new <see cref="PdfDigitalSignatureTimestampSettings"/> instance.
    /// </summary>
    /// <param name="serverUrl">The URL for a Time Stamp Authority server.</param>
    /// <param name="userName">The user name for authenticating to the <paramref name="serverUrl"/>.</param>
    /// <param name="password">The password for authenticating to the <paramref name="serverUrl"/>.</param>
    /// <param name="timeout">The timeout for readings, specified in milliseconds.</param>
    public PdfDigitalSignatureTimestampSettings(String serverUrl, String userName, String password, long timeout) {
        // Here the timeout argument is in milliseconds, unlike the seconds used for the default.
        this(serverUrl, userName, password, ConnectionConfig.fromMillis(timeout));
    }

    /// <summary>
    /// The URL of Time Stamp Authority (TSA) server to be used for post-signature timestamping.
    /// May be null.
    /// If this is null, the Time Stamp Authority is not used.
    /// </summary>
    public String getServerUrl() {
        return this.serverUrl;
    }

    public void setServerUrl(String value) {
        this.serverUrl = value;
    }

    /// <summary>
    /// The user name for authenticating to the TSA server.
    /// May be null.
    /// </summary>
    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        userName = value;
    }

    /// <summary>
    /// The password for authenticating to the TSA server.
    /// May be null.
    /// </summary>
    public String getPassword() {
        return this.password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    /// <summary>
    /// The timeout, in milliseconds, for readings from the TSA server.
    /// </summary>
    public long getTimeout() {
        // Stored as a ConnectionConfig and converted back to milliseconds on each read.
        return ConnectionConfig.toMillis(this.timeout);
    }

    public void setTimeout(long value) {
        this.timeout = ConnectionConfig.fromMillis(value);
    }

    final PdfServerCredentials createInternalTimestampSettings() {
        // Only the URL decides whether internal settings are built. A null user name or password
        // is passed through.
        if (this.serverUrl == null)
            return null;

        // The strings come through the getters, but the stored ConnectionConfig is passed directly
        // as the timeout.
        return new PdfServerCredentials(this.getServerUrl(), this.getUserName(), this.getPassword(), timeout);
    }

    private String serverUrl;
    private String userName;
    private String password;
    private ConnectionConfig timeout;
}
