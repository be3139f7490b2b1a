/*
 * Collects static helpers for loading font data and resources. These cover classpath and local
 * loading, HTTP fetching with a timeout and redirects, POST requests, font-directory discovery on
 * each platform, and reading the font list from the Windows registry. fetchUrl runs the
 * connect-and-redirect sequence on a one-thread executor, copies the body into an in-memory buffer
 * and rewinds it. It also manages the process-wide default ColorValue held by FormatterFactory,
 * keeping the value seen at class load so resetLocale can restore it.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 加载字体文件时使用的工具类
 *@className FontUtil
 *@packageName com.drarorel.tika.asp.words.internal
 */
public class FontUtil {
    private FontUtil() {
    }

    public static InputStream openStream(String url, Class type) throws Exception {
        return ResourceLoader.openResourceStream(url, type);
    }
    
    public static InputSource loadResource(String url, Class type) throws Exception {
        return ResourceLoader.loadResource(url, type);
    }
    
    /**
     * Uses ArrayUtils as the anchor class for resolving the resource.
     */
    static InputSource loadResourceDefault(String url) throws Exception {
        return ResourceLoader.loadResource(url, ArrayUtils.class);
    }
    
    /**
     * Fetches with a fixed 5000 ms timeout, which applies to connect, read and the overall wait.
     */
    public static InputSource loadUrlResource(String url) throws Exception {
        return fetchUrl(url, 5000);
    }

    public static InputSource fetchUrl(String uriString, final int timeout) throws Exception {
        // A string that is not a URL is treated as a local path and opened directly, with no
        // timeout or buffering.
        if (!StringUtil.isUrl(uriString)) {
            return NodeUtils.openLocal(uriString);
        }

        // Newlines are removed before normalizing, so a URL wrapped over several lines still
        // parses.
        final String url = uriString.replace("\n", "");
        UriReference uriRef = new UriReference(StringUtil.normalizeUrl(url));

        final URL targetUrl = uriRef.toUrl();
        InputStream isForCache = null;
        ByteBuffer2 buffer = new ByteBuffer2();
        ExecutorService executor = null;
        try {
            // Runs the whole fetch on its own thread so that DNS resolution, connection and
            // redirects are all bounded by the Future.get timeout below, not just each socket
            // call.
            executor = Executors.newFixedThreadPool(1);
            Future taskFuture = executor.submit(new Callable<InputStream>() {
                private InputStream fetch() throws Exception {
                    if (FontUtil.isHostUnresolved(targetUrl)) {
                        throw new UnknownHostException();
                    } else {
                        URLConnection conn = FontUtil.openConnectionWithTimeout((HttpURLConnection) null, targetUrl, timeout);
                        return conn instanceof HttpURLConnection ? FontUtil.followRedirects((HttpURLConnection) conn) : conn.getInputStream();
                    }
                }

                public final InputStream call() throws Exception {
                    return this.fetch();
                }
            });
            // If the wait goes past timeout ms, a TimeoutException is thrown. The catch below logs
            // it and rethrows it.
            isForCache = (InputStream) taskFuture.get(timeout, TimeUnit.MILLISECONDS);
            if (isForCache != null) {
                // The body is copied fully into memory, so the returned buffer stays readable
                // after the network stream is closed in finally.
                StreamUtil.copy(isForCache, buffer);
            }
        } catch (Exception caught) {
            Exception e = caught;
            Log.error(e);
            throw e;
        } finally {
            if (executor != null) {
                // shutdownNow interrupts a worker still running after a timeout, so the thread
                // does not outlive the call.
                executor.shutdownNow();
            }

            if (isForCache != null) {
                isForCache.close();
            }

        }

        // Rewinds to the start, because the copy left the position at the end of the data.
        buffer.setPosition(0L);
        return buffer;
    }

    /**
     * Sends data as one POST body and returns the response stream unread. The caller owns that
     * stream and must close it.
     */
    public static InputStream postData(byte[] data, String url, String orgContentType, String username, String password, ConnectionConfig connectionConfig) throws Exception {
        UriReference ref = new UriReference(StringUtil.normalizeUrl(url));
        URL targetUrl = ref.toUrl();
        HttpURLConnection conn = (HttpURLConnection) targetUrl.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", orgContentType);
        // Fixed-length streaming sends the body without buffering it and requires exactly
        // data.length bytes to be written.
        conn.setFixedLengthStreamingMode(data.length);
        // Only the connect timeout comes from connectionConfig; no read timeout is set here.
        conn.setConnectTimeout((int) ConnectionConfig.toMillis(connectionConfig));
        if (StringUtil2.isNotEmpty(username)) {
            String userpassword = username + ":" + password;
            // Basic authentication is added only when username is non-empty; user "u" with
            // password "p" sends Base64 of "u:p".
            conn.setRequestProperty("Authorization", "Basic " + Base64Codec.encode(userpassword.getBytes(), false));
        }

        OutputStream os = conn.getOutputStream();

        try {
            os.write(data);
        } finally {
            if (os != null) {
                os.close();
            }

        }

        return conn.getInputStream();
    }

    private static URLConnection openConnection2(HttpURLConnection prevConn, URL url) throws IOException {
        return openConnectionWithTimeout(prevConn, url, 5000);
    }

    /**
     * Opens a connection with the given connect and read timeout. When following a redirect, it
     * first disconnects the previous connection and copies its request headers onto the new one.
     */
    private static URLConnection openConnectionWithTimeout(HttpURLConnection prevConn, URL url, int timeout) throws IOException {
        Map requestProperties = null;
        if (prevConn != null) {
            prevConn.disconnect();
            // Headers are read after disconnect, from the object's stored request properties.
            requestProperties = prevConn.getRequestProperties();
        }

        URLConnection conn = url.openConnection();
        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        if (requestProperties != null) {
            Iterator iterator = requestProperties.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry nvp = (Map.Entry) iterator.next();
                // Multi-valued headers are joined with commas, for example ["a","b"] becomes
                // "a,b". Empty results are not copied.
                String value = MessageFormatter.join(",", (String[]) ((List) nvp.getValue())
                        .toArray(new String[((List) nvp.getValue()).size()]));
                if (!MessageFormatter.isNullOrEmpty(value)) {
                    conn.setRequestProperty((String) nvp.getKey(), value);
                }
            }
        }

        // Connects eagerly, so connection errors surface here and not at the first read.
        conn.connect();
        return conn;
    }

    /**
     * Each hop reuses the previous connection's headers through openConnection2, with the fixed
     * 5000 ms timeout rather than the caller's. The final non-3xx response, or a 3xx without
     * Location, supplies the stream.
     */
    private static InputStream followRedirects(HttpURLConnection conn) throws IOException {

        int status;
        String newUrl;
        // 仅在 3xx 且带有 Location 头时继续跳转
        while ((status = conn.getResponseCode()) >= 300 && status < 400
                && StringUtil2.isNotEmpty(newUrl = conn.getHeaderField("Location"))) {
            URLConnection redirected = openConnection2(conn, new URL(newUrl));
            conn = (HttpURLConnection) redirected;
        }

        return conn.getInputStream();
    }

    /**
     * Merges the font paths found in two registry roots into fonts. Any failure is logged and
     * swallowed, leaving whatever was already collected.
     */
    public static void collectRegistryFonts(EndMarkerMap<String> fonts) {
        try {
            addAbsoluteFonts(fonts, (new RegistryReader()
                    .readRegistryStringValues(Integer.MIN_VALUE + 2, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Fonts")));
            addAbsoluteFonts(fonts, (new RegistryReader()
                    .readRegistryStringValues(Integer.MIN_VALUE + 1, "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Fonts")));
        } catch (Exception e) {

            Log.error(e);
        }

    }

    /**
     * Adds only non-null, absolute paths. Entries already present are left as they are, so paths
     * found in the font directory keep their place.
     */
    private static void addAbsoluteFonts(EndMarkerMap<String> fonts, Map<String, String> fontMap) {
        Iterator iterator = fontMap.entrySet().iterator();

        while (true) {
            Map.Entry entry;
            String fontLocation;
            do {
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    entry = (Map.Entry) iterator.next();
                    fontLocation = (String) entry.getValue();
                } while (fontLocation == null);
            } while (!(new File(fontLocation)).isAbsolute());

            if (!fonts.containsKey(fontLocation)) {
                fonts.put(fontLocation, fontLocation);
            }
        }
    }

    /**
     * Returns an empty string when WINDIR is unset or empty, or when reading it fails. Callers
     * check for empty before using it.
     */
    public static String getWindowsFontDir() {
        try {
            String winDir = System.getenv("WINDIR");
            return StringUtil2.isNotEmpty(winDir) ? PathUtil.join(winDir, "Fonts") : "";
        } catch (Exception e) {

            return "";
        }
    }

    /**
     * The order sets search priority: user directories first, then the system ones, then the JRE
     * fonts. Entries whose variable is missing come back empty and are skipped by callers.
     */
    public static String[] getUnixFontDirs() {
        return new String[]{getHomeFontDir(), getUserShareFontDir(), "/usr/share/fonts", "/usr/local/share/fonts", "/usr/X11R6/lib/X11/fonts", getJavaFontDir()};
    }

    private static String getHomeFontDir() {
        String home = System.getenv("HOME");
        return StringUtil2.isNotEmpty(home) ? PathUtil.join(home, ".fonts") : "";
    }

    private static String getUserShareFontDir() {
        String home = System.getProperty("user.home");
        return StringUtil2.isNotEmpty(home) ? PathUtil.join(home, ".local/share/fonts") : "";
    }

    public static String[] getMacFontDirs() throws Exception {
        return new String[]{getMacUserFontDir(), "/Library/Fonts", "/System/Library/Fonts/", "/System Folder/Fonts/", "/Network/Library/Fonts/"};
    }

    private static String getMacUserFontDir() throws Exception {
        String userProfile = System.getProperty("user.home");
        return StringUtil2.isNotEmpty(userProfile) ? PathUtil.join(PathUtil.join(userProfile, "Library"), "Fonts") : "";
    }

    public static ColorValue newLocale(String localeName) {
        return new ColorValue(localeName);
    }

    public static String getCurrentLocaleName() {

        return FormatterFactory.getDefault().getName();
    }

    public static ColorValue getCurrentLocale() {

        return FormatterFactory.getDefault();
    }

    public static String getCurrentLanguage() {

        return FormatterFactory.getDefault().getLocale().getLanguage();
    }

    /**
     * Creates the value and also installs it as the process-wide default.
     */
    public static ColorValue createLocale(String locName) {
        ColorValue cfo = newLocale(locName);
        setLocale(cfo);
        return cfo;
    }

    public static ColorValue setLocale(ColorValue cfo) {

        FormatterFactory.setDefault(cfo);
        return cfo;
    }

    public static void resetLocale() {

        // Restores the default captured when this class was first loaded.
        FormatterFactory.setDefault(defaultLocale);
    }

    public static String[] getLinuxFontDirs() {
        return new String[]{"/system/fonts", "/system/font", "/data/fonts"};
    }

    private static String getJavaFontDir() {
        Properties props = System.getProperties();
        String javaDir = props.getProperty("java.home");
        if (!StringUtil2.isNotEmpty(javaDir)) {
            return MessageFormatter.EMPTY;
        } else {
            String libDir = PathUtil.join(javaDir, "lib");
            return PathUtil.join(libDir, "fonts");
        }
    }

    private static boolean isHostUnresolved(URL url) {
        if (url.getPort() >= 0 || url.getDefaultPort() >= 0) {
            int port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();
            InetSocketAddress address = new InetSocketAddress(url.getHost(), port);
            return address.isUnresolved();
        } else {
            return false;
        }
    }

    /**
     * Captured once during class initialization, before any setLocale call can change the default.
     */
    private static final ColorValue defaultLocale = FormatterFactory.getDefault();

    static {
        ColorValue.forName("en-NZ");
    }
}
