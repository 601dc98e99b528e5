/*
 * Performs one blocking HTTP GET and returns the response body only when the server answers 200;
 * any other status, or any exception, yields null.
 */
package com.bridavik.mobi.tracking;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class InstallTrackerUrlConnection {
	
	 static String connectToURL(String url, String params) {		 
			String result = null;
			try {
				// The params are appended verbatim, so the caller supplies any leading separator;
				// only spaces are escaped here, e.g. "a b" becomes "a%20b".
				url = (url + params).replaceAll(" ", "%20");
				HttpGet httpGet = new HttpGet(url);				
				HttpParams httpParameters = new BasicHttpParams();				
				// A fresh client is built per call with a 15 s connect timeout and a 30 s wait
				// between socket reads.
				int timeoutConnection = 15000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpResponse response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				// The body is read before the status check, so a non-200 body is consumed and
				// dropped.
				String httpResponse = EntityUtils.toString(entity);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = httpResponse;
				}
			} catch (Exception e) {

			}
			return result;
		}
}
