/*
 * Posts a JSON string over HttpURLConnection and returns the response body only when the server
 * answers with status 200 and the body parses as a JSON object. Other statuses, bodies that are
 * not JSON objects, and URL, protocol or I/O errors are printed or ignored and yield null. The
 * connection is disconnected on every exit through the finally block.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.LabelTable;
import com.quarira.transkey.pbkdf.PBKDF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send and reseive data to &amp; from the server. The only method of class.
 */
public class TransKeyHttpConnection {
	
	public static String sendJson(String urlString, String objJSON) {

		beforeSend();

		HttpURLConnection conn = null;

		try {
			URL url = new URL(urlString);

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(LabelTable.decode(""));
			conn.setRequestProperty(PBKDF.decode(""),
					LabelTable.decode(""));
			conn.setRequestProperty(PBKDF.decode(""),
					LabelTable.decode(""));

			conn.setRequestProperty(PBKDF.decode(""),
					LabelTable.decode(""));

			// Connecting and reading each time out after 7000 ms; a timeout surfaces as an
			// IOException handled below.
			conn.setConnectTimeout(7000);
			conn.setReadTimeout(7000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			OutputStream os = conn.getOutputStream();

			// getBytes here and new String below both use the platform default charset.
			os.write(objJSON.getBytes());

			os.flush();
			os.close();
			
			 // Any status other than 200, including other 2xx codes, returns null without reading
			 // the body.
			 if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
		            return null;
		        }
		        
		        InputStream is;
		        is = conn.getInputStream();
		        
		        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		        int nRead;
		        byte[] data = new byte[1024];
		        // Reads in 1024-byte chunks until read returns -1, collecting the whole body in
		        // memory.
		        while((nRead = is.read(data, 0, data.length)) != -1 ) {
		            buffer.write(data, 0, nRead);
		        }		        
		        
		        byte[] b = buffer.toByteArray();
		        String dataStr = new String(b);
		       
		        JSONObject jsonObj = null;
		        
		        // the response must be a valid JSON object
		        try {
		        	// The parsed object is not used; parsing only rejects a body that is not a
		        	// JSON object, and the raw string is returned.
		        	jsonObj = new JSONObject(dataStr);
		        } catch (JSONException e) {
		        	e.printStackTrace();
		        	return null;
		        }
			 	
			return dataStr;

		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (ProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {

			// Runs on the early null returns too, so the connection is released on every path.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	private static void beforeSend() {
	}

}
