/*
 * Gathers I/O and environment helpers for font loading: fetching a URL or resource into a rewound
 * in-memory sink, posting data over HTTP, listing font folders per operating system, and reading
 * font paths from the Windows registry. URL fetches run on a one-thread executor so the caller can
 * stop waiting after a timeout, and HTTP redirects are followed by hand, with request headers
 * copied onto each new connection. Locale helpers wrap Culture, and the default locale is captured
 * once when the class is initialized.
 */
package tika.words.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class FontSources {

    /**
     * Constructor
     */
    private FontSources() {
    }

    public static InputStream openResourceStream(String fileName, Class type) throws Exception {
        return ResourceLoader.openResource(fileName, type);
    }

    public static OutputSink loadResource(String fileName, Class type) throws Exception {
        return ResourceLoader.load(fileName, type);
    }

    static OutputSink loadBundledFont(String fileName) throws Exception {
        return ResourceLoader.load(fileName, ArrayUtil.class);
    }

    /**
     * Uses a fixed 5000 ms, which fetchWithTimeout applies to connecting, reading and the wait for
     * the stream.
     */
    public static OutputSink fetchUrlContent(String url) throws Exception {
        return fetchWithTimeout(url, 5000);
    }

    /**
     * @Object      Fetch Url Content with Timeout.
     * @Params      url, timeout
     * @Return      Response Stream
     * */
    public static OutputSink fetchWithTimeout(String url, final int timeout) throws Exception {
        // Only strings recognised as URLs are fetched; anything else goes to CollectionUtil.toSink
        // as given.
        if (FileNameUtils.isUrl(url)) {
            // sanitize
            url = url.replace("\n", "");
            String target = FileNameUtils.normalize(url);

            // fetch
            final URL fetchUrl = (new UrlBuilder(target)).toUrl();

            InputStream inputStream = null;
            ByteBuffer2 byteBuffer2 = new ByteBuffer2();

            ExecutorService executorService = null;
            try {
                // A single worker opens the stream so future.get below can stop waiting after
                // timeout milliseconds even if opening blocks.
                executorService = Executors.newFixedThreadPool(1);

                Future<InputStream> future = executorService.submit(new Callable<InputStream>() {
                   	InputStream openStream() throws Exception {
                        // Throws UnknownHostException when the host cannot be resolved, before any
                        // connection is attempted.
                        if (isUnresolvableHost(fetchUrl)) {
                            throw new UnknownHostException();
                        }
                        URLConnection c = connectWithTimeout(null, fetchUrl, timeout);
                        // Only HTTP connections get redirect handling; other protocols return
                        // their stream directly.
                        if (c instanceof HttpURLConnection) {
                            return followRedirects((HttpURLConnection)c);
                        }
                        else {
                            return c.getInputStream();
                        }
                    }
                    public final InputStream call() throws Exception {
                        return openStream();
                    }
                });

                // The wait for the stream is capped at timeout ms on top of the connect and read
                // limits; a TimeoutException, like any other failure, is logged and rethrown.
                inputStream = future.get(timeout, TimeUnit.MILLISECONDS);
                if (inputStream != null) {
                    CharUtils.copy(inputStream, byteBuffer2);
                }
            } catch (Exception e) {
                LogHelper.logWarningThrowable(e);
                throw e;
            } finally {
                // shutdownNow interrupts the worker if it is still busy; followRedirects checks
                // that interrupt flag before each new hop.
                if (executorService != null) {
                    executorService.shutdownNow();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            // Rewinds the buffer so the caller reads from the first copied byte.
            byteBuffer2.seek(0);
            return byteBuffer2;
        }
        return CollectionUtil.toSink(url);
    }

    /**
     * @Object      POST data to a url and returns the response stream.
     * @Params      data, url, contentType, credentialsUsername, credentialsPassword, timeout
     * @Return      stream
     * */
    public static InputStream postRequest(byte[] data, String url, String contentType, String credentialsUsername, String credentialsPassword, Duration timeout) throws Exception {
        // Here no newline removal, host check or redirect handling takes place, and the timeout
        // bounds only the connect step.
        url = FileNameUtils.normalize(url);
        URL postUrl = (new UrlBuilder(url)).toUrl();

        HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", contentType);
        // Fixed-length streaming sends exactly data.length bytes without buffering the body, so
        // data must be complete before this call.
        connection.setFixedLengthStreamingMode(data.length);
        connection.setConnectTimeout((int)timeout.toMillis());
        // When a username has text, user:password is Base64 encoded into a Basic Authorization
        // header.
        if (StringUtil.hasText(credentialsUsername)) {
            String auth = credentialsUsername + ":" + credentialsPassword;
            connection.setRequestProperty("Authorization", "Basic " + Base64Codec.encodeToString(auth.getBytes(), false));
        }

        // The body is written and its stream closed before getInputStream reads the reply; the
        // caller must close the returned stream.
        OutputStream request = connection.getOutputStream();
        try {
            request.write(data);
        } finally {
            if (request != null) {
                request.close();
            }
        }

        InputStream response = connection.getInputStream();
        return response;
    }

    /**
     * Establishes a connection with the specified HTTP URL
     * */
    private static URLConnection openConnection3(HttpURLConnection connection, URL url) throws IOException {
        // Redirect hops always use 5000 ms, whatever timeout was given to fetchWithTimeout.
        return connectWithTimeout(connection, url, 5000);
    }

    /**
     * Establishes a connection with the specified HTTP URL using the specified timeout
     * */
    private static URLConnection connectWithTimeout(HttpURLConnection connection, URL url, int timeout) throws IOException {
        Map<String,List<String>> requestProperties = null;

        // With a previous connection, as during a redirect, it is disconnected and its request
        // headers are captured to be replayed on the new one.
        if (connection != null) {
            // close any open connections
            connection.disconnect();
            // repeat existing header for redirect
            requestProperties = connection.getRequestProperties();
        }

        URLConnection conn = url.openConnection();
        // Every connection gets a browser-like User-Agent, and the same timeout bounds connecting
        // and each read.
        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);

        // reapply request properties
        if (requestProperties != null) {
            for (Map.Entry<String, List<String>> entry : requestProperties.entrySet()) {
                // Multi-valued headers are joined with commas into one value; empty results are
                // skipped so no blank header is sent.
                String value = MessageFormatter.join(",", entry.getValue().toArray(new String[entry.getValue().size()]));
                if (!MessageFormatter.isEmpty(value)) {
                    conn.setRequestProperty(entry.getKey(), value);
                }
            }
        }

        conn.connect();
        return conn;
    }

    /**
     * @Object      Handles chains of redirects for the specified HTTP connection and returns an InputStream
     * @Params      client
     * @Return      Returns full response chain
     * */
    private static InputStream followRedirects(HttpURLConnection client) throws IOException {
        // The limit comes from the http.maxRedirects system property, default 20; with that
        // default the 21st redirect throws ProtocolException.
        int maxRedirects = Integer.getInteger("http.maxRedirects", 20);
        int redirects = 0;
        while (true) {
            int code = client.getResponseCode();
            if (code >= 300 && code < 400) {
                String location = client.getHeaderField("Location");
                // A 3xx response without a Location header ends the loop, and its body is returned
                // as is.
                if (StringUtil.hasText(location)) {
                    if (++redirects > maxRedirects || Thread.currentThread().isInterrupted()) {
                        client.disconnect();
                        throw new ProtocolException("Server redirected too many times (" + maxRedirects + ")");
                    }
                    // Location is used as a complete URL, and the new connection inherits the old
                    // one's request headers.
                    client = (HttpURLConnection) openConnection3(client, new URL(location));
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return client.getInputStream();
    }

    /**
     * @Object          Uses the registry to access the list of installed fonts on Windows
     *                  (HKEY_LOCAL_MACHINE first, then HKEY_CURRENT_USER)
     * @Params          paths
     * */
    public static void collectWindowsFonts(ExtensionList<String> paths) {
        try {
            // Paths from the first read are added first and kept when both registries list the
            // same file; any failure is only logged and leaves paths with what was added before
            // it.
            addAbsolutePaths(paths, (new RegistryReader()).readRegistryStringValues(-2147483646, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Fonts"));
            addAbsolutePaths(paths, (new RegistryReader()).readRegistryStringValues(-2147483647, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Fonts"));
        } catch (Exception e) {
            LogHelper.logWarningThrowable(e);
        }
    }

    private static void addAbsolutePaths(ExtensionList<String> paths, Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String file = entry.getValue();
            // only absolute paths are taken over
            if (file != null
                    && new File(file).isAbsolute()) {
                if (!paths.containsKey(file)) {
                    paths.put(file, file);
                }
            }
        }
    }

    /**
     * Returns an empty string, never null, when WINDIR is unset or joining fails; callers test the
     * result with hasText.
     */
    public static String getWindowsFontDir() {
        try {
            String windir = System.getenv("WINDIR");
            if (StringUtil.hasText(windir)) {
                return PathUtils.join(windir, "Fonts");
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String[] getLinuxFontDirs() {
        // Folders are listed in search order and may be empty strings when an environment value is
        // missing; getUnixFontData skips those.
        return new String[]{
                getHomeFontDir(),
                getXdgFontDir(),
                "/usr/share/fonts",
                "/usr/local/share/fonts",
                "/usr/X11R6/lib/X11/fonts",
                getJavaFontDir()
        };
    }

    /**
     * LINUX
     * */
    private static String getHomeFontDir() {
        String home = System.getenv("HOME");
        if (StringUtil.hasText(home)) {
            return PathUtils.join(home, ".fonts");
        }
        return "";
    }

    private static String getXdgFontDir() {
        // Unlike getHomeFontDir, this reads the user.home property rather than the HOME
        // environment variable.
        String home = System.getProperty("user.home");
        if (StringUtil.hasText(home)) {
            return PathUtils.join(home, ".local/share/fonts");
        }
        return "";
    }

    /**
     * MACOS
     * */
    public static String[] getMacFontDirs() throws Exception {
        return new String[]{
                getMacUserFontDir(),
                "/Library/Fonts",
                "/System/Library/Fonts/",
                "/System Folder/Fonts/",
                "/Network/Library/Fonts/"
        };
    }

    private static String getMacUserFontDir() throws Exception {
        String userHome = System.getProperty("user.home");
        if (StringUtil.hasText(userHome)) {
            return PathUtils.join(PathUtils.join(userHome, "Library"), "Fonts");
        }
        return "";
    }

    public static CalendarFactory newLocale(String ietfLanguageTag) {
        return new CalendarFactory(ietfLanguageTag);
    }

    public static String getDefaultLocaleName() {
        return Culture.current().getName();
    }

    public static CalendarFactory getDefaultLocale() {
        return Culture.current();
    }

    public static String getDefaultLanguage() {
        return Culture.current().getLocale().getLanguage();
    }

    public static CalendarFactory createLocale(String name) {
        CalendarFactory locale = newLocale(name);
        Culture.apply(locale);
        return locale;
    }

    public static CalendarFactory applyLocale(CalendarFactory locale) {
        Culture.apply(locale);
        return locale;
    }

    // Restores the locale captured when this class was initialized.
    public static void applyDefaultLocale() {
        Culture.apply(defaultLocale);
    }

    public static String[] getAndroidFontDirs() {
        return new String[]{
                "/system/fonts",
                "/system/font",
                "/data/fonts"
        };
    }

    private static String getJavaFontDir() {
        String property = System.getProperties().getProperty("java.home");
        if (StringUtil.hasText(property)) {
            property = PathUtils.join(property, "lib");
            return PathUtils.join(property, "fonts");
        }
        // Falls back to MessageFormatter.DEFAULT_PATH instead of an empty string.
        return MessageFormatter.DEFAULT_PATH;
    }

    private static boolean isUnresolvableHost(URL url) {
        // With neither an explicit nor a default port there is no address to build, so the host is
        // treated as resolvable.
        if (url.getPort() < 0 && url.getDefaultPort() < 0) {
            return false;
        }
        // Building an InetSocketAddress attempts a name lookup; isUnresolved is true when that
        // lookup failed.
        InetSocketAddress address = new InetSocketAddress(url.getHost(), url.getPort() > 0 ? url.getPort() : url.getDefaultPort());
        return address.isUnresolved();
    }

    /**
     * Static initializers run in text order, so Culture.current() is read here before the static
     * block below calls setDefaultTag.
     */
    private static final CalendarFactory defaultLocale = Culture.current();

    // Static Constructor
    static {
        CalendarFactory.setDefaultTag("en-NZ");
    }

}
