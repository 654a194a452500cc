package com.hm.soft.mywallet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a blocking network connection on the calling thread.
 */
public class BitmapDownloader {
    static URL url;
    static HttpURLConnection connection;
    static InputStream stream;
    static Bitmap bitmap;

    /**
     * Returns null on any failure, such as a malformed URL, an I/O error or main-thread network
     * use. decodeStream also yields null for undecodable data.
     */
    public static Bitmap downloadBitmap(String url2) {

        try {
            url = new URL(url2);

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);

            connection.connect();

            stream = connection.getInputStream();

            bitmap = BitmapFactory.decodeStream(stream);

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
