package tika.words.internal;

final class LaunchAction extends JavaScriptAction {

    LaunchAction(String uri, boolean openInNewWindow, boolean escapeUri) {

        this.setScript(buildLaunchScript(uri, openInNewWindow, escapeUri));
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
     * doubled again. For example, a"b\c becomes a\"b\\c.
     */
    private static String buildLaunchScript(String uri, boolean openInNewWindow, boolean escapeUri) {
        // The URI is placed inside a JavaScript string literal, so backslashes and quotes are escaped.
        String scriptUri = UriAction.encodeUri(uri, escapeUri).replace("\\", "\\\\").replace("\"", "\\\"");
        return MessageFormatter.format("app.launchURL(\"{0}\", {1});", scriptUri, openInNewWindow ? "true" : "false");
    }
}
