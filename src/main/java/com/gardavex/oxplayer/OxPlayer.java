/*
 * Hosts a FullPlayView video player as a Weex component and exposes JS-callable methods that drive
 * it. The constructor reads string attributes (loadGif, isLive, coreType, showLoad, callback,
 * data), sets AssetUtil's first cover and asset base path, and configures the shared video proxy
 * cache. initComponentHostView then builds the view from those fields, forwards its click actions
 * to a global event, and loads the initial data. Most JS methods, and the pause and destroy hooks,
 * act through fView and do nothing while it is still null. JSON arrives as fastjson objects and is
 * converted to org.json before it reaches the view.
 */
package com.gardavex.oxplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.gardavex.oxplayer.ox.bean.VideoInfoModel;
import com.gardavex.oxplayer.ox.util.ModuleUtil;
import com.gardavex.oxplayer.ox.util.PermissionUtils;
import com.gardavex.oxplayer.ox.view.FullBaseView;
import com.gardavex.oxplayer.ox.view.FullPlayView;
import com.ox.videocache.VideoProxyCacheManager;
import com.ox.videocache.utils.StorageUtils;
import com.ox.widget.AssetUtil;
import com.ox.widget.WebImageCache;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OxPlayer extends WXComponent {

    /**
     * Null until initComponentHostView runs, so every method that guards on it silently ignores
     * calls made before the view exists.
     */
    private FullPlayView fView;
    /**
     * Name of the global event fired for view click actions; the "callback" attribute replaces the
     * default.
     */
    private String actionCallBack = "actionCallback";
    private boolean isLive = false;
    /**
     * Passed straight to the FullPlayView constructor.
     */
    private int coreType = 0;

    private boolean showLoad = true;
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Request code handed to PermissionUtils when asking for the storage permissions.
     */
    public static final int PERMISSION_CODE_SECOND = 19;

    public OxPlayer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        AssetUtil.getInstance();
        if (basicComponentData.getAttrs().containsKey("loadGif")) {
            loadGif = (String) basicComponentData.getAttrs().get("loadGif");
        }
        if (basicComponentData.getAttrs().containsKey("isLive")) {
            // Boolean.valueOf yields true only for the text "true" in any case, so any other value
            // turns live mode off.
            isLive = Boolean.valueOf((String) basicComponentData.getAttrs().get("isLive"));
        }
        if (basicComponentData.getAttrs().containsKey("coreType")) {
            // Integer.valueOf throws NumberFormatException for non-numeric text, which aborts
            // construction.
            coreType = Integer.valueOf((String) basicComponentData.getAttrs().get("coreType"));
        }

        if (basicComponentData.getAttrs().containsKey("showLoad")) {
            showLoad = Boolean.valueOf((String) basicComponentData.getAttrs().get("showLoad"));
        }

        if (basicComponentData.getAttrs().containsKey("callback")) {
            actionCallBack = (String) basicComponentData.getAttrs().get("callback");
        }
        if (basicComponentData.getAttrs().containsKey("data")) {
            // Expected shape is an object holding a "data" array of items and an "index" into it;
            // the item at that index supplies the first cover.
            initVideoData = JSONObject.parseObject((String) basicComponentData.getAttrs().get("data"));
            if (initVideoData != null) {
                JSONArray jsonArray = initVideoData.getJSONArray("data");
                int index = initVideoData.getIntValue("index");
                // For example, with three items and index 3 the check fails and the first cover is
                // reset to an empty string.
                if (index < jsonArray.size()) {
                    JSONObject item = jsonArray.getJSONObject(index);
                    String cover = item.getString("thumb");
                    // Only a non-empty thumb is passed to setFirstCover; otherwise that call is
                    // skipped on this path.
                    if (cover != null && cover.length() > 0) {
                        AssetUtil.getInstance().setFirstCover(cover);
                    }
                } else {
                    AssetUtil.getInstance().setFirstCover("");
                }
            }else {
                AssetUtil.getInstance().setFirstCover("");
            }
        }else {
            AssetUtil.getInstance().setFirstCover("");
        }
        String basePath;
        String wgtName = null;
        try {
            // An IOException while listing the "apps" asset folder leaves wgtName null and falls
            // through to the bundle URL.
            String[] list = getContext().getAssets().list("apps");
            if (list.length > 0) {
                wgtName = list[0];
            }
        } catch (IOException e) {
            // pass
        }
        if (wgtName != null && wgtName.length() != 0) {
            basePath = "apps/" + wgtName + "/www";
        } else {
            basePath = instance.getBundleUrl().split("www")[0] + "www";
        }
        AssetUtil.getInstance().setContext(getContext());
        AssetUtil.getInstance().setBaseUrl(basePath);
        // The directory is created before its path goes into the cache builder, so the cache has a
        // folder to write into.
        final File path = StorageUtils.getVideoFileDir(getContext());
        if (!path.exists()) {
            path.mkdirs();
        }
        // Timeouts are 60 * 1000 = 60,000 ms; expiry is 1000 * 60 * 60 * 48 = 172,800,000 ms,
        // which still fits in an int. The L in the size matters: 2 * 1024 * 1024 * 1024 is
        // 2,147,483,648, one past Integer.MAX_VALUE, so int arithmetic would overflow.
        VideoProxyCacheManager.Builder builder = new VideoProxyCacheManager.Builder(getContext())
                .setFilePath(path.getAbsolutePath())
                .setConnTimeOut(60 * 1000)
                .setReadTimeOut(60 * 1000)
                .setExpireTime(1000 * 60 * 60 * 48) //  48 hours
                .setMaxCacheSize(2L * 1024 * 1024 * 1024); // 2g cache
        VideoProxyCacheManager.getInstance().initProxyConfig(builder.build());
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Pauses playback when the hosting activity pauses; resume does not restart it.
        if (fView != null) {
            fView.pause();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Stops playback and drops the player's child views when the activity is destroyed.
        if (fView != null) {
            fView.stop();
            fView.removeAllViews();
        }
    }


    @Override
    protected FullPlayView initComponentHostView(Context context) {
        fView = new FullPlayView(context, coreType);
        // Reads loadGif and showLoad, which the constructor took from the attributes.
        fView.setLoadGif(loadGif,showLoad);
        fView.setOnActionListener(new FullBaseView.OnActionListener() {
            @Override
            public void onClick(org.json.JSONObject params) {
                try {
                    // Converts the org.json params to fastjson by a string round trip; a parse
                    // failure drops the event without notice.
                    JSONObject result = JSONObject.parseObject(params.toString());
                    getInstance().fireGlobalEventCallback(actionCallBack, result);
                } catch (JSONException e) {
                    // pass
                }
            }
        });
        // initVideoData is set only when the "data" attribute parsed, so without it the view
        // starts empty until initVideoData is called from JS.
        if (initVideoData != null) {
            Context uiContext = getInstance().getUIContext();
            // fastjson's JSONObject is a Map, so this uses org.json's Map constructor to convert
            // it; the JSONArray conversions elsewhere use the Collection constructor the same way.
            org.json.JSONObject videoData = new org.json.JSONObject(initVideoData);

            fView.setData(videoData, isLive, uiContext);
        }
        return fView;
    }

    private JSONObject initVideoData;

    @JSMethod
    public void requestPermission() {
        // Asks for write and read external storage together under request code 19.
        PermissionUtils.checkPermissionFirst(getInstance().getUIContext(), PERMISSION_CODE_SECOND,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
    }

    @JSMethod
    public void initVideoData(JSONObject params) {
        if (fView != null) {
            Context uiContext = getInstance().getUIContext();
            org.json.JSONObject videoData = new org.json.JSONObject(params);

            fView.setData(videoData, isLive, uiContext);
        }
    }

    @JSMethod
    public void setHBProgress(int f) {
        if (fView != null) {
            fView.setHBProgress(f);
        }
    }

    @JSMethod
    public void hongbaoAction(JSONObject params) {
        if (fView != null) {
            org.json.JSONObject json = new org.json.JSONObject(params);
            // A missing "action" key defaults to 3.
            int action = json.optInt("action", 3);
            fView.hongbaoAction(action);
        }
    }

    @JSMethod
    public void addComponent(JSONObject params) {
        if (fView != null) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(params);
                fView.addComponent(json);
            } catch (org.json.JSONException e) {
                // pass
            }
        }
    }

    @JSMethod
    public void updateComponent(JSONObject params) {
        if (fView != null) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(params);
                fView.addComponent(json);
            } catch (org.json.JSONException e) {
                // pass
            }
        }
    }

    @JSMethod
    public void addStyle(JSONObject json) {
        if (fView != null) {
            try {
                org.json.JSONObject object = new org.json.JSONObject(json);
                fView.addStyle(object);
            } catch (org.json.JSONException e) {
                // pass
            }

        }
    }



    @JSMethod
    public void updateStyles(JSONArray params) {
        if (fView != null) {
            try {
                org.json.JSONArray array = new org.json.JSONArray(params);
                fView.updateStyles(array);
            } catch (org.json.JSONException e) {
                // pass
            }

        }
    }


    @JSMethod
    public void updateUserInfo(JSONObject params) {
        if (fView != null) {
            org.json.JSONObject models = new org.json.JSONObject(params);
            fView.updateUserInfo(models);
        }
    }

    @JSMethod
    public void sendLiveMessage(JSONObject params) {
        if (fView != null) {
            org.json.JSONObject models = new org.json.JSONObject(params);
            fView.sendLiveMessage(models);
        }
    }

    @JSMethod
    public void sendLiveDanmaku(JSONObject params) {
        if (fView != null) {
            org.json.JSONObject models = new org.json.JSONObject(params);
            fView.sendLiveDanmaku(models);
        }
    }

    @JSMethod
    public void sendLiveGift(JSONObject params) {
        if (fView != null) {
            org.json.JSONObject models = new org.json.JSONObject(params);
            fView.sendLiveGift(models);
        }
    }


    @JSMethod
    public void sendLiveMembers(JSONArray params) {
        if (fView != null) {
            org.json.JSONArray models = new org.json.JSONArray(params);
            fView.sendLiveMembers(models);
        }
    }

    @JSMethod
    public void addDataAfter(JSONObject params) {
        if (fView != null) {
            org.json.JSONObject json = new org.json.JSONObject(params);
            org.json.JSONArray data = json.optJSONArray("data");
            // optJSONArray yields null when "data" is absent or not an array, and that value
            // reaches getdbList unchanged.
            List<VideoInfoModel> dbList = ModuleUtil.getdbList(data, false);
            fView.addDataAfter(dbList);
        }
    }

    @JSMethod
    public void addDataBefore(JSONObject params) {
        if (fView != null) {
            org.json.JSONObject json = new org.json.JSONObject(params);
            org.json.JSONArray data = json.optJSONArray("data");
            List<VideoInfoModel> dbList = ModuleUtil.getdbList(data, false);
            fView.addDataBefore(dbList);
        }
    }

    @JSMethod
    public void insertDataBefore(JSONObject params) {
        if (fView != null) {
            org.json.JSONObject json = new org.json.JSONObject(params);
            org.json.JSONArray data = json.optJSONArray("data");
            // A missing "index" inserts before position 0.
            int index = json.optInt("index", 0);
            List<VideoInfoModel> dbList = ModuleUtil.getdbList(data, false);
            fView.insertDataBefore(dbList, index);
        }
    }

    @JSMethod
    public void stopFresh() {
        if (fView != null) {
            fView.stopFresh();
        }
    }

    @JSMethod
    public void clearCache() {
        // Clears only the web image cache; the video proxy cache is untouched.
        new WebImageCache(getContext()).clear();
    }

    @JSMethod
    public void next() {
        if (fView != null) {
            fView.next();
        }
    }

    @JSMethod
    public void prev() {
        if (fView != null) {
            fView.prev();
        }
    }

    @JSMethod
    public void playIndex(int index) {
        if (fView != null) {
            fView.playIndex(index);
        }
    }

    @JSMethod
    public void start() {
        if (fView != null) {
            fView.start();
        }
    }

    @JSMethod
    public void pause() {
        if (fView != null) {
            fView.pause();
        }
    }


    @JSMethod
    public void replay() {
        if (fView != null) {
            fView.replay();
        }
    }

    @JSMethod
    public void showPlay() {
        if (fView != null) {
            // Playback is paused before the view is shown, so showing never starts it.
            fView.pause();
            fView.setVisibility(View.VISIBLE);
        }
    }

    @JSMethod
    public void hidePlay() {
        if (fView != null) {
            // GONE also removes the view from layout, unlike INVISIBLE.
            fView.pause();
            fView.setVisibility(View.GONE);
        }
    }

    @JSMethod
    public void duration(JSCallback callback) {
        if (fView != null) {
            // When fView is null the callback is never invoked, so the JS side gets no reply.
            long duration = fView.getDuration();


            JSONObject object = new JSONObject();
            try {
                object.put("code", 0);
                object.put("duration", duration);

                callback.invoke(object);
            } catch (JSONException e) {
                // pass
            }
        }
    }

    @JSMethod
    public void screenShot(JSCallback callback) {
        if (fView != null) {

            // If base64 encoding throws IOException the callback is skipped.
            Bitmap bitmap = fView.doScreenShot();
            try {
                JSONObject object = new JSONObject();
                String base64 = ModuleUtil.base64String(bitmap);
                object.put("code", 0);
                object.put("base64", base64);
                callback.invoke(object);
            } catch (JSONException | IOException e) {
                // pass
            }
        }
    }

    @JSMethod
    public void getInfo(JSCallback callback) {
        if (fView != null) {
            long duration = fView.getDuration();
            long currentPosition = fView.getCurrentPosition();
            // getVideoSize returns width at index 0 and height at index 1.
            int width = fView.getVideoSize()[0];
            int height = fView.getVideoSize()[1];
            // The current item is turned into text and parsed back into fastjson so it nests
            // inside the result sent to JS.
            String json = fView.getCurrentItem().toString();
            JSONObject item = JSONObject.parseObject(json);
            // The reply has the form {"code":0,"duration":…,"w":…,"h":…,"position":…,"item":{…}}.
            JSONObject object = new JSONObject();
            try {
                object.put("code", 0);
                object.put("duration", duration);
                object.put("w", width);
                object.put("h", height);
                object.put("position",currentPosition );
                object.put("item", item);
                callback.invoke(object);
            } catch (JSONException e) {
                // pass
            }
        }
    }


    @JSMethod
    public void remove() {
        // Stops and clears the view like onActivityDestroy but leaves the component in place.
        if (fView != null) {
            fView.stop();
            fView.removeAllViews();
        }
    }

    @JSMethod
    public void setOptionValue(JSONObject data) {
        if (fView != null) {
            org.json.JSONObject json = new org.json.JSONObject(data);
            fView.setOptionValue(json);
        }
    }

    @JSMethod
    public void setOptionIntValue(JSONObject data) {
        if (fView != null) {
            org.json.JSONObject json = new org.json.JSONObject(data);
            fView.setOptionValue(json);
        }
    }

    @JSMethod
    public void setScreenScaleType(int scaleType) {
        if (fView != null) {
            fView.setScaleType(scaleType);
        }
    }

    @JSMethod
    public void closeGiftPanel() {
        if (fView != null) {
            fView.closeGiftPanel();
        }
    }


    @JSMethod
    public void hideLiveControlls() {
        if (fView != null) {
            fView.hideLiveControlls();
        }
    }

    @JSMethod
    public void showLiveControlls() {
        if (fView != null) {
            fView.showLiveControlls();
        }
    }

    @JSMethod
    public void seekTo(long sec) {
        if (fView != null) {
            fView.seekTo(sec);
        }
    }

    @JSMethod
    public void updateDataAtIndex(JSONObject data) {
        if (fView != null) {
            org.json.JSONObject json = new org.json.JSONObject(data);
            // This "index" is the list position to replace and defaults to 0.
            int index = json.optInt("index", 0);
            org.json.JSONObject d = json.optJSONObject("data");
            String url = d.optString("url", "");

            if (url.length() > 10) {
                String title = d.optString("title", "");
                String thumb = d.optString("thumb", "");
                String vid = d.optString("vid", "");
                org.json.JSONObject userinfo = d.optJSONObject("userInfo");
                org.json.JSONArray styles = d.optJSONArray("styles");
                // Missing userInfo or styles become empty JSON values, so the model setters and
                // the uid lookup below never get null.
                if (userinfo == null) {
                    userinfo = new org.json.JSONObject();
                }
                if (styles == null) {
                    styles = new org.json.JSONArray();
                }
                String itemIndex = d.optString("index");
                // uid is taken from userInfo and is "" when that key is absent.
                String uid = userinfo.optString("uid", "");


                // itemIndex is the item's own "index" string, distinct from the list position "index"
                // read above.
                VideoInfoModel videoInfoModel = new VideoInfoModel(title, thumb, url, isLive, 0, itemIndex);
                videoInfoModel.setUserInfo(userinfo);
                videoInfoModel.setVid(vid);
                videoInfoModel.setUid(uid);
                videoInfoModel.setmStyles(styles);
                // The model is built with this component's isLive flag rather than any value from
                // the item.
                fView.updateDataAtIndex(index, videoInfoModel);
            }
        }
    }

    @JSMethod
    public void setMuted(boolean muted) {
        if (fView != null) {
            fView.setMute(muted);
        }
    }

    @JSMethod
    public void addCacheDatas(JSONArray data) {
    }

    @JSMethod
    public void addDrawAd(View ad) {
    }


    private String loadGif;

}
