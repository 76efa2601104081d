// Small working replacement for the maker's image library (no registry serves it): downloaded
// images in a folder under the cache dir, decoded ones in memory.
package com.ox.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ox.videocache.utils.ProxyCacheUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebImageCache {
    private static final Map<String, Bitmap> memory = new ConcurrentHashMap<>();
    private final File dir;

    public WebImageCache(Context context) {
        dir = new File(context.getCacheDir(), "web_image_cache");
        dir.mkdirs();
    }

    public Bitmap get(String url) {
        Bitmap bitmap = memory.get(url);
        File file = new File(dir, ProxyCacheUtils.computeMD5(url));
        if (bitmap == null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                memory.put(url, bitmap);
            }
        }
        return bitmap;
    }

    public void put(String url, byte[] data) throws IOException {
        Files.write(new File(dir, ProxyCacheUtils.computeMD5(url)).toPath(), data);
    }

    public void clear() {
        memory.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
