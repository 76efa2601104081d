// Small working replacement for the maker's video cache library (no registry serves it).
package com.ox.videocache.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    public static File getVideoFileDir(Context context) {
        File dir = context.getExternalCacheDir();
        return new File(dir != null ? dir : context.getCacheDir(), "video-cache");
    }
}
