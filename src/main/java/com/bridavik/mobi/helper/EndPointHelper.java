/*
 * Sends one blocking form POST through Apache HttpClient and returns the response body as a
 * string. A new client is built on every call, so calls share no connection state. Android refuses
 * network I/O on the main thread, so callers must run this on a worker thread.
 */
package com.bridavik.mobi.helper;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class EndPointHelper {

    /**
     * Blocking: posts the pairs as a UTF-8 form and returns the answer's body, whatever its
     * status.
     */
    public static String executeEndPointCheckSync(String url, List<NameValuePair> listNameValuePair) throws IOException {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        // The pairs are URL-encoded as UTF-8, so non-ASCII values reach the server intact.
        httppost.setEntity(new UrlEncodedFormEntity(listNameValuePair, "UTF-8"));
        HttpResponse response = httpclient.execute(httppost);
        return EntityUtils.toString(response.getEntity());
    }
}
