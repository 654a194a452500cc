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

    /**
     * Returns null on any failure, such as a malformed URL, an I/O error or main-thread network
     * use. decodeStream also yields null for undecodable data. Each call keeps its own connection,
     * so downloads on several threads do not mix.
     */
    public static Bitmap downloadBitmap(String address) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(address);

            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);

            connection.connect();

            InputStream stream = connection.getInputStream();

            Bitmap bitmap = BitmapFactory.decodeStream(stream);

            stream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
