// Small working replacement for the maker's asset helper (no registry serves it): the app's www
// base (apps/<name>/www in assets, a file:// URL or a path), its context and the first cover.
package com.ox.widget;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {
    private static final AssetUtil INSTANCE = new AssetUtil();
    private Context context;
    private String baseUrl = "";
    private String firstCover = "";

    public static AssetUtil getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getFirstCover() {
        return firstCover;
    }

    public void setFirstCover(String firstCover) {
        this.firstCover = firstCover;
    }

    /** Opens an app path, such as /static/a.png, relative to the base. */
    public InputStream open(String path) throws IOException {
        String file = baseUrl + "/" + path.replaceFirst("^/", "");
        if (baseUrl.startsWith("apps/")) {
            return context.getAssets().open(file);
        }
        return new FileInputStream(file.replaceFirst("^file://", ""));
    }
}
