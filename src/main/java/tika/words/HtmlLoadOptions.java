package tika.words;

/**
 * Adds HTML-specific load settings on top of LoadOptions. The HTML fields start at their declared
 * defaults: a web request timeout of 100000, with the other flags false and the control type 0.
 */
public class HtmlLoadOptions extends LoadOptions {

    /**
     * <p>Initializes a new instance of the HtmlLoadOptions class.</p>
     */
    public HtmlLoadOptions() { }

    /**
     * <p>Initializes a new instance of the HtmlLoadOptions class.</p>
     *
     * @param password The string that contains the password for loading an encrypted document.
     */
    public HtmlLoadOptions(String password) {
        super(password);
    }

    /**
     * <p>Initializes a new instance of the {@link HtmlLoadOptions} class.</p>
     *
     * @param loadFormat The format to which the loaded document belongs.
     * @param password   The string that contains the password for loading an encrypted document.
     * @param baseUri    The base URI of the document.
     */
    public HtmlLoadOptions(int loadFormat, String password, String baseUri) {
        super(loadFormat, password, baseUri);
    }

    /**
     * <p> Initializes a copy of HtmlLoadOptions class.</p>
     *
     * @param htmlLoadOptions The {@link HtmlLoadOptions} instance to copy from.
     */
    private HtmlLoadOptions(HtmlLoadOptions htmlLoadOptions) {
        // Runs the base copy first, then copies the HTML-specific fields that copy() must carry
        // over to the new instance.
        super(htmlLoadOptions);
        this.webRequestTimeout = htmlLoadOptions.webRequestTimeout;
        this.supportVml = htmlLoadOptions.supportVml;
        this.vmlDetected = htmlLoadOptions.vmlDetected;
        this.preferredControlType = htmlLoadOptions.preferredControlType;
        this.ignoreNoscriptElements = htmlLoadOptions.ignoreNoscriptElements;
    }

    /**
     * <p>Initializes an instance of HtmlLoadOptions class.</p>
     *
     * @param loadOptions The {@link LoadOptions} instance to copy from.
     */
    HtmlLoadOptions(LoadOptions loadOptions) {
        // Only the base state comes from the argument. The HTML-specific fields keep their
        // declared defaults even if the argument is itself an HtmlLoadOptions.
        super(loadOptions);
    }

    @Override
    final LoadOptions copy() {
        // Overridden so that a copy keeps the HtmlLoadOptions type and its VML and timeout
        // settings, not just the base options.
        return new HtmlLoadOptions(this);
    }

    /**
     * <p>Gets whether to support elements vml (Vector markup language) when input document is in html format.</p>
     */
    private boolean supportVml;

    public boolean getSupportVml() {
        return supportVml;
    }

    public void setSupportVml(boolean value) {
        supportVml = value;
    }

    /**
     * <p>Gets the time to wait for a response from a web server.</p>
     */
    private int webRequestTimeout = 100000;

    public int getWebRequestTimeout() {
        return webRequestTimeout;
    }

    /**
     * No range check is made, so zero or negative values are stored as given.
     */
    public void setWebRequestTimeout(int value) {
        webRequestTimeout = value;
    }

    /**
     * <p>Gets or sets the option of skipping the parsing of between the {@code <noscript> and </noscript>} HTML tag.</p>
     */
    private boolean ignoreNoscriptElements;

    public boolean getIgnoreNoscriptElements() {
        return ignoreNoscriptElements;
    }

    public void setIgnoreNoscriptElements(boolean value) {
        ignoreNoscriptElements = value;
    }

    /**
     * <p>Whether VML is detected for pictures.</p>
     */
    private boolean vmlDetected;

    final boolean isVmlDetected() {
        return vmlDetected;
    }

    // Only marks VML as detected; the argument is ignored.
    final void setVmlDetected(boolean value) {
        vmlDetected = true;
    }

    private int preferredControlType;

    public int getPreferredControlType() {
        return preferredControlType;
    }

    public void setPreferredControlType(int value) {
        preferredControlType = value;
    }

}
