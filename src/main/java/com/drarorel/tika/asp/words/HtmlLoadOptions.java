/*
 * Extends the general load options with HTML-specific settings: VML support, a web request
 * timeout, a preferred control type, whether to ignore noscript elements, and a package-internal
 * flag. Copies are made through `copy()`, which uses the private copy constructor to carry over
 * both the inherited state and these fields.
 */
package com.drarorel.tika.asp.words;

public class HtmlLoadOptions extends LoadOptions {
    private boolean supportVml;
    /**
     * Default timeout of 100000, passed through the setter without any range check.
     */
    private int webRequestTimeout = 100000;
    /**
     * Visible only inside the package through `isFlagSet`; `markFlagSet` always writes true,
     * whatever argument it receives.
     */
    private boolean flagSet;
    private int preferredControlType;
    private boolean ignoreNoscriptElements;

    public HtmlLoadOptions() {
    }

    public HtmlLoadOptions(String password) {
        super(password);
    }

    public HtmlLoadOptions(int loadFormat, String password, String baseUri) {
        super(loadFormat, password, baseUri);
    }

    /**
     * Copies every HTML-specific field after the superclass copies its own state.
     */
    private HtmlLoadOptions(HtmlLoadOptions opts) {
        super(opts);
        webRequestTimeout = opts.webRequestTimeout;
        supportVml = opts.supportVml;
        flagSet = opts.flagSet;
        preferredControlType = opts.preferredControlType;
        ignoreNoscriptElements = opts.ignoreNoscriptElements;
    }

    /**
     * Copies only the inherited state, so the HTML-specific fields keep their defaults, for
     * example a timeout of 100000.
     */
    HtmlLoadOptions(LoadOptions opts) {
        super(opts);
    }

    @Override
    final LoadOptions copy() {
        return new HtmlLoadOptions(this);
    }

    public boolean getSupportVml() {
        return supportVml;
    }

    public void setSupportVml(boolean value) {
        supportVml = value;
    }

    public int getWebRequestTimeout() {
        return webRequestTimeout;
    }

    public void setWebRequestTimeout(int value) {
        webRequestTimeout = value;
    }



    public int getPreferredControlType() {
        return preferredControlType;
    }

    public void setPreferredControlType(int value) {
        preferredControlType = value;
    }

    public boolean getIgnoreNoscriptElements() {
        return ignoreNoscriptElements;
    }

    public void setIgnoreNoscriptElements(boolean value) {
        ignoreNoscriptElements = value;
    }

    final boolean isFlagSet() {
        return flagSet;
    }

    final void markFlagSet(boolean value) {
        flagSet = true;
    }

}
