// Small working replacement for the maker's image library (no registry serves it): an image from
// memory, the WebImageCache folder, or the network.
package com.ox.widget;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WebImage {
    private final String url;

    public WebImage(String url) {
        this.url = url;
    }

    public Bitmap getBitmap(Context context) {
        WebImageCache cache = new WebImageCache(context);
        Bitmap bitmap = cache.get(url);
        if (bitmap == null) {
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    cache.put(url, in.readAllBytes());
                }
                bitmap = cache.get(url);
            } catch (IOException e) {
                return null;
            }
        }
        return bitmap;
    }
}
