/*
 * Converts JSON arrays into player entries and Bitmaps into Base64 text for the player's module
 * code.
 */
package com.gardavex.oxplayer.ox.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.gardavex.oxplayer.ox.bean.VideoInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ModuleUtil {

    /**
     * The items of a data array, read as OxPlayer.updateDataAtIndex reads one; null gives none.
     */
    public static List<VideoInfoModel> getdbList(JSONArray data, boolean isLive) {
        List<VideoInfoModel> list = new ArrayList<>();
        // Entries that are not objects are skipped, so list positions can differ from data
        // positions: for [{…}, 5, {…}] the third entry becomes item 1.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject d = data.optJSONObject(i);
            if (d == null) {
                continue;
            }
            JSONObject userInfo = d.optJSONObject("userInfo");
            JSONArray styles = d.optJSONArray("styles");
            // Missing strings become empty, type is always 0, and uid comes from userInfo.uid
            // rather than from the entry itself.
            VideoInfoModel model = new VideoInfoModel(d.optString("title", ""), d.optString("thumb", ""),
                    d.optString("url", ""), isLive, 0, d.optString("index"));
            model.setUserInfo(userInfo != null ? userInfo : new JSONObject());
            model.setVid(d.optString("vid", ""));
            model.setUid(model.getUserInfo().optString("uid", ""));
            model.setmStyles(styles != null ? styles : new JSONArray());
            list.add(model);
        }
        return list;
    }

    /** PNG, Base64 without line breaks. */
    public static String base64String(Bitmap bitmap) throws IOException {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }
}
