/*
 * Sends HTTPS requests built from a base URL, a path and query parameters, and returns the
 * response body as text. An optional signer is given the URL builder for GET requests and the body
 * for POST and PUT, and the header fields it fills in for those bodies are sent with them. GET
 * requests also carry a nonce header made of a timestamp and a random UUID; their responses must
 * echo that nonce and carry a signature that matches the signer's output. Every failure is
 * reported as an ApiException carrying either an HTTP status or a code of the client's own.
 */
package com.drarorel.tika.asp.words;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

 final class RestClient {
    private String baseUrl = null;
    private ContentDecoder signer = null;
    private static String methodPost = "POST";
    private static String methodGet = "GET";
    private static String methodPut = "PUT";
    private static String methodDelete = "DELETE";

    /**
     * Removes one trailing slash so that joining the base with a path does not double it, for
     * example base/ becomes base; a null or empty base URL is left unset, and every request then
     * fails with code 1005.
     */
    public static RestClient create(final ContentDecoder signer,
                             String baseUrl, final boolean debug) {
        RestClient client = new RestClient();
        client.signer = signer;
        if (baseUrl != null && baseUrl.length() > 0) {
            if ("/".equals(baseUrl.substring(baseUrl.length()-1))){
                baseUrl = baseUrl.substring(0, baseUrl.length()-1);
            }
            client.baseUrl = baseUrl;
        }
        return client;
    }

    /**
     * params must not be null; its entries become the query string, the first introduced with ?
     * and the rest with &, in the map's iteration order.
     */
    public final String request(String url, String method,
                            Map<String, String> params,
                            String requestData)
            throws ApiException {

        if (baseUrl == null || baseUrl.length() == 0) {
            throw new ApiException(1005, new String[] { baseUrl });
        }
        StringBuilder strParams = new StringBuilder(baseUrl).append(url);
        int keycount = 0;
        if (params.keySet().size() > 0) {
            for (String key : params.keySet()) {
                String  split = "&";
                if (keycount == 0) {
                    split = "?";
                }
                strParams.append(split).append(key).append("=").append(params.get(key));
                keycount++;
            }
        }
        Map<String, String> postFields = new HashMap<String, String>();
        // Only GET lets the signer extend the URL before it is parsed; POST and PUT get their
        // signer fields later through setHeaders.
        if(method.equals(methodGet) && this.signer != null) {
            signer.appendFields(strParams, postFields);
        }
        URL urlObj = null;
        try {
            urlObj = new URL(strParams.toString());
        } catch (Exception ex) {
            // A malformed URL is reported with code 0.
            throw new ApiException(0, ex.getMessage());
        }

        String noncevalue = UUID.randomUUID().toString();
        // The nonce joins a ten-digit timestamp, in month, day, two-digit year, 12-hour hour and
        // minute order, to a fresh UUID with a comma; it is sent only on GET.
        SimpleDateFormat dateformate = new SimpleDateFormat("MMddyyhhmm");
        String datevalue = dateformate.format(Calendar.getInstance().getTime());
        String nonceHeader = datevalue + "," + noncevalue;

        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection)urlObj.openConnection();
            // A connect timeout of 0 means the connection waits without limit.
            conn.setConnectTimeout(0);
            conn.setRequestProperty("Content-Type", "application/xml");
            conn.setRequestProperty("User-agent", BuildVersionInfo.getVersion());

            if (method.equals(methodGet)) {
               conn.setRequestProperty("nonce", nonceHeader);
               conn.setRequestMethod("GET");

            } else if (method.equals(methodPost)) {
                final String  xmlStr = requestData;
                // Headers must be set before the body is written, because the connection rejects
                // request properties once its output stream is open.
                setHeaders(postFields, conn, xmlStr);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(xmlStr);
                writer.flush();
                writer.close();
                os.close();
            } else if (method.equals(methodPut)) {
                final String  xmlStr = requestData;
                setHeaders(postFields, conn, xmlStr);
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(xmlStr);
                writer.flush();
                writer.close();
                os.close();
            } else if (method.equals(methodDelete)) {
                // A method name outside these four sets no request method, so the connection keeps
                // its default of GET.
                conn.setRequestMethod("DELETE");
            }

            // Lines are joined without separators; an error status usually makes getInputStream
            // throw, and the IOException handler below turns that into an ApiException carrying
            // the status.
            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder readerStr = new StringBuilder();
            String tmpStr;
            while ((tmpStr = reader.readLine()) != null) {
                readerStr.append(tmpStr);
            }
            reader.close();
            in.close();
            int code = conn.getResponseCode();
            // Only 200, 201 and 202 count as success.
            if (code != HttpsURLConnection.HTTP_OK &&
                    code != HttpsURLConnection.HTTP_ACCEPTED &&
                    code != HttpsURLConnection.HTTP_CREATED) {
                throw new ApiException(code, readerStr.toString());
            }
            final String  strReturn = readerStr.toString();

            if (method.equals(methodGet)) {
                // The response is accepted only when it echoes the exact nonce that was sent and
                // carries a signature equal to the signer's output over a buffer sized for the
                // body, date and nonce bytes.
                String noncefun = conn.getHeaderField("nonce");
                if (noncefun == null || !noncefun.equals(nonceHeader)) {
                    throw new ApiException(HttpsURLConnection.HTTP_UNAUTHORIZED, "not allowed");
                }
                String signfun = conn.getHeaderField("signature");
                if (signfun == null) {
                    throw new ApiException(HttpsURLConnection.HTTP_UNAUTHORIZED, "not allowed");
                }
                byte[] handbbuf = strReturn.getBytes("utf8");
                if (handbbuf == null) {
                    throw new ApiException(HttpsURLConnection.HTTP_UNAUTHORIZED, "not allowed");
                }
                byte[] datebuf = datevalue.getBytes("utf8");
                byte[] noncebuf = noncevalue.getBytes("utf8");
                byte[] resbuf = new byte[handbbuf.length + datebuf.length + noncebuf.length];
                System.arraycopy(handbbuf, 0, resbuf, 0, handbbuf.length);
                System.arraycopy(datebuf, 0, resbuf, 0, datebuf.length);
                System.arraycopy(noncebuf, 0, resbuf, 0, noncebuf.length);

                String calValue = this.signer.decodeBytes(resbuf);
                if (!calValue.equals(signfun)) {
                    throw new ApiException(HttpsURLConnection.HTTP_UNAUTHORIZED, "not allowed");
                }
            }
            return strReturn;

        } catch (ApiException apiException) {
            throw apiException;
        } catch (IOException ex) {
            // When a connection exists, its status code becomes the error code; if reading that
            // code also fails, both messages are joined with CRLF.
            if (conn != null) {
                try {
                    int res = conn.getResponseCode();
                    throw new ApiException(res, ex.getMessage());
                } catch (IOException ex2) {
                    throw new ApiException(ex.getMessage() + "\r\n" + ex2.getMessage());
                }
            }
            throw new ApiException(ex.getMessage());
        } catch (Exception ex){
            // Any other failure is reported with code 999.
            throw new ApiException(999, ex.getMessage());
        }
    }

    /**
     * Clears the shared field map, lets the signer fill it from the request body, and copies each
     * entry into a request header; without a signer nothing is added.
     */
    private void setHeaders(Map<String, String> postFields, HttpsURLConnection conn, Object xmlStr) {
        if(signer != null) {
            postFields.clear();
            StringBuilder  xmlBuilder = new StringBuilder((String) xmlStr);
            signer.appendFields(xmlBuilder, postFields);
            for (String keyh : postFields.keySet()) {
                conn.setRequestProperty(keyh, postFields.get(keyh));
            }
        }
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * value must be non-null, since toString is called on it directly.
     */
    public static String longToString(Long value) {
        return value.toString();
    }
}
