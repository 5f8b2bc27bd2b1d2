// Stand-in for the AMap location SDK, written for this project from its callers.
package com.amap.api.location;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** GETs a JSON object from the stand-in server, at the app's server setting AppUrlStr.server. */
public final class StandInServer {
    private StandInServer() {
    }

    public static JSONObject get(String pathAndQuery, int timeoutMs) throws Exception {
        URL url = new URL(com.melvelin.az.AppUrlStr.server + pathAndQuery);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(timeoutMs);
        c.setReadTimeout(timeoutMs);
        try {
            if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return new JSONObject(s.useDelimiter("\\A").next());
            }
        } finally {
            c.disconnect();
        }
    }
}
