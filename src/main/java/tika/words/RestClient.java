/*
 * Sends one HTTPS request to a base URL plus a path and returns the response body, turning I/O and
 * server failures into ApiException. With a signer, GET requests are signed in the URL and must
 * come back with the same nonce header and a matching signature header, while POST and PUT bodies
 * are signed into request headers. create must be given a non-empty base URL before execute can
 * succeed.
 */
package tika.words;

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
	public static RestClient create(TextEncoder signer, String baseUrl, boolean forPcloudApp) {
		RestClient client = new RestClient();
		client.signer = signer;
	
		// A single trailing slash is dropped, so a base with or without one builds the same URLs;
		// a null or empty base leaves baseUrl null.
		if (baseUrl != null && baseUrl.length() > 0) {
			if ("/".equals(baseUrl.substring(baseUrl.length() - 1))) {
				baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
			}
			client.baseUrl = baseUrl;
		}
		return client;
	}

	public final String execute(String urlPath, String httpMethod, Map<String, String> queryParams, String postXmlData) throws ApiException {
		if (baseUrl == null || baseUrl.length() == 0) {
			// This constructor always sets code 1005 and leaves the message null.
			throw new ApiException(1005, new String[] { baseUrl });
		}
		
		StringBuilder urlBuilder = new StringBuilder(this.baseUrl).append(urlPath);
		// Keys and values are appended unencoded in the map's iteration order, the first after "?"
		// and the rest after "&", so {a=1, b=2} gives ?a=1&b=2.
		if (queryParams.keySet().size() > 0) {
			int cnt = 0;
			for (String key : queryParams.keySet()) {
				String flag = "&";
				if (cnt == 0) {
					flag = "?";
				}
				urlBuilder.append(flag).append(key).append("=").append(queryParams.get(key));
				cnt++;
			}
		}
		
		Map<String, String> headers = new HashMap<String, String>();
		if (httpMethod.equals(METHOD_GET) && signer != null) {
			signer.appendTo(urlBuilder, headers);
		}
		
		URL url = null;
		try
		{
			url = new URL(urlBuilder.toString());
		}
		catch (Exception ex)
		{
			// A malformed URL is reported with code 0.
			throw new ApiException(0, ex.getMessage());
		}
		
		String nonce = UUID.randomUUID().toString();
		SimpleDateFormat sdf = new SimpleDateFormat("MMddyyhhmm");
		// The nonce is this minute-level, 12-hour-clock timestamp plus a random UUID; a GET reply
		// must echo it exactly.
		String timeStamp = sdf.format(Calendar.getInstance().getTime());
		String nonceStr = timeStamp + "," + nonce;
		//provide Content type and UA
		HttpsURLConnection urlConn = null;
		try {
			// A plain http URL fails this cast with ClassCastException, which the last catch turns
			// into code 999.
			urlConn = (HttpsURLConnection) url.openConnection();
			urlConn.setConnectTimeout(0);
			urlConn.setRequestProperty("Content-Type", "application/xml");
			urlConn.setRequestProperty("User-agent", VersionInfo.getVersion());
			if (httpMethod.equals(METHOD_GET)) {
				urlConn.setRequestProperty("nonce", nonceStr);
				urlConn.setRequestMethod("GET");
			}
			else if (httpMethod.equals(METHOD_POST)) {
				// Signing headers are set before the method and the body stream, since request
				// properties can no longer be set once connected.
				writeHeaders(headers, urlConn, postXmlData);
				urlConn.setRequestMethod("POST");
				urlConn.setDoOutput(true);
				OutputStream os = urlConn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(postXmlData);
				writer.flush();
				writer.close();
				os.close();
			}
			else if (httpMethod.equals(METHOD_PUT)) {
				writeHeaders(headers, urlConn, postXmlData);
				urlConn.setRequestMethod("PUT");
				urlConn.setDoOutput(true);
				OutputStream os = urlConn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(postXmlData);
				writer.flush();
				writer.close();
				os.close();
			}
			else if (httpMethod.equals(METHOD_DELETE)) {
				urlConn.setRequestMethod("DELETE");
			}
			
			//finally, get remote input stream and process the response
			InputStream s = urlConn.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(s));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while((line = rd.readLine()) != null) {
				// Lines are joined without separators, so the body loses its line breaks.
				sb.append(line);
			}
			rd.close();
			s.close();
			int statusCode = urlConn.getResponseCode();
			// Only 200, 201 and 202 count as success; any other code reaching here carries the
			// body as its message.
			if (statusCode != 200 && statusCode != 202 && statusCode != 201) {
				throw new ApiException(statusCode, sb.toString());
			}
			String response = sb.toString();
			if (httpMethod.equals(METHOD_GET)) {
				String respNonce = urlConn.getHeaderField("nonce");
				if (respNonce == null || !respNonce.equals(nonceStr)) {
					throw new ApiException(401, "not allowed");
				}
				String signature = urlConn.getHeaderField("signature");
				if (signature == null) {
					throw new ApiException(401, "not allowed");
				}
				//verify signature
				byte[] payload = response.getBytes("utf8");
				if (payload == null) {
					throw new ApiException(401, "not allowed");
				}
				
				// The signature header must equal signer.toText over a buffer sized for body,
				// timestamp and nonce; a mismatch or missing header gives code 401.
				byte[] timeStampBuf = timeStamp.getBytes("utf8");
				byte[] nonceBuf = nonce.getBytes("utf8");
				
				byte[] fullpayload = new byte[payload.length + timeStampBuf.length + nonceBuf.length];
				System.arraycopy(payload, 0, fullpayload, 0, payload.length);
				System.arraycopy(timeStampBuf, 0, fullpayload, 0, timeStampBuf.length);
				System.arraycopy(nonceBuf, 0, fullpayload, 0, nonceBuf.length);
			
				String sig = signer.toText(fullpayload);
				if (!sig.equals(signature)) {
					throw new ApiException(401, "not allowed");
				}
			}
			return response;
		}
		catch (ApiException aex) {
			throw aex;
		}
		catch (IOException ioex) {
			if (urlConn != null) {
				try {
					// The status is read after the IOException to report it; if that read fails
					// too, both messages are joined and the code stays 0.
					int statusCode = urlConn.getResponseCode();
					throw new ApiException(statusCode, ioex.getMessage());
				}
				catch (IOException e) {
					throw new ApiException(ioex.getMessage() + "\r\n" + e.getMessage());
				}
			}
			else {
				throw new ApiException(ioex.getMessage());	
			}
		}
		catch (Exception ex) {
			// Any other exception, runtime ones included, becomes code 999.
			throw new ApiException(999, ex.getMessage());
		}
	}
	
	
	
	private void writeHeaders(
			Map<String, String> headers,
			HttpsURLConnection urlConn,
			Object postXmlData) {
		// Without a signer nothing is added; otherwise the shared header map is cleared and
		// refilled by signing the body text, and each entry becomes a request property.
		if (signer != null) {
			headers.clear();
			StringBuilder xmlBuilder = new StringBuilder((String)postXmlData);
			signer.appendTo(xmlBuilder, headers);
			for (String key : headers.keySet()) {
				urlConn.setRequestProperty(key, headers.get(key));
			}
		}
	}

	public static String orEmpty(String s) {
		s = s == null ? "" : s;
		return s;
	}
	
	/**
	 * l must be non-null, since calling toString on null throws NullPointerException.
	 */
	public static String longToString(Long l) {
		return l.toString();
	}
	
	private String baseUrl = null;
	private TextEncoder signer = null;
	
	private static String METHOD_POST 		= "POST";
	private static String METHOD_GET 		= "GET";
	private static String METHOD_PUT 		= "PUT";
	private static String METHOD_DELETE 	= "DELETE";
}
