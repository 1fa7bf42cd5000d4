/*
 * Resolves one redirect hop: it requests the URL without following redirects and returns the
 * Location header, or null when there is none or the request fails.
 */
package com.melnemex.common.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtils {
	public static String getRedirectedURL(String url) {
        HttpURLConnection ucon = null;
        try {
            ucon = (HttpURLConnection)new URL(url).openConnection();
            ucon.setInstanceFollowRedirects(false);
            ucon.connect();
            // Reading the response code completes the request so the headers are available.
            ucon.getResponseCode();
            return ucon.getHeaderField("Location");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if(ucon!=null)
                ucon.disconnect();
        }
        return null;
    }
}
