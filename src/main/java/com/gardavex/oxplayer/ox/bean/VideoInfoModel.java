/*
 * Holds one entry of the player's list as ModuleUtil.getdbList builds it from JSON. FullPlayView
 * reads url, thumb, userInfo and styles to play and decorate the entry, appends new styles to the
 * array it holds, and writes the entry back out with toJson for its change events and
 * getCurrentItem.
 */
package com.gardavex.oxplayer.ox.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the player's list; type 0 is a video.
 */
public class VideoInfoModel {
    private final String title;
    private final String thumb;
    private final String url;
    private final boolean isLive;
    private final int type;
    private final String index;
    /**
     * userInfo, vid, uid and styles start empty rather than null, and getdbList never sets them to
     * null.
     */
    private JSONObject userInfo = new JSONObject();
    private String vid = "";
    private String uid = "";
    private JSONArray mStyles = new JSONArray();

    public VideoInfoModel(String title, String thumb, String url, boolean isLive, int type, String index) {
        this.title = title;
        this.thumb = thumb;
        this.url = url;
        this.isLive = isLive;
        this.type = type;
        this.index = index;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public JSONArray getmStyles() {
        return mStyles;
    }

    public void setmStyles(JSONArray mStyles) {
        this.mStyles = mStyles;
    }

    /** The item as updateDataAtIndex reads it. */
    public JSONObject toJson() {
        // uid, isLive and type are left out of the result, so a reader of a change event sees uid
        // only inside userInfo.
        JSONObject json = new JSONObject();
        try {
            json.put("url", url).put("title", title).put("thumb", thumb).put("vid", vid).put("index", index)
                    .put("userInfo", userInfo).put("styles", mStyles);
        } catch (JSONException e) {
            // pass
        }
        return json;
    }
}
