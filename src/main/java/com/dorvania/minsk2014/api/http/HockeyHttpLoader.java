package com.dorvania.minsk2014.api.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HockeyHttpLoader {

    /**
     * Returns null, and releases the connection, when the response code is anything but 200; closing
     * the returned reader is left to the caller.
     */
    public InputStreamReader load(String link) throws IOException{
        URL url = new URL(link);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.connect();
        InputStreamReader stream = null;
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
            InputStream is = connection.getInputStream();
            stream = new InputStreamReader(is);
        } else {
            connection.disconnect();
        }
        return stream;
    }

}
