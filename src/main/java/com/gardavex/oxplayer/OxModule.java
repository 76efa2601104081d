package com.gardavex.oxplayer;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.ox.videocache.VideoProxyCacheManager;
import com.ox.videocache.listener.IVideoCacheListener;
import com.ox.videocache.model.VideoCacheInfo;
import com.ox.videocache.utils.ProxyCacheUtils;
import com.ox.videocache.utils.StorageUtils;
import com.ox.widget.SmartImageTask;
import com.ox.widget.WebImage;
import com.ox.widget.WebImageCache;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class OxModule extends WXSDKEngine.DestroyableModule {

    @Override
    public void destroy() {
        mExecutorService.shutdown();
    }

    /**
     * A single thread runs thumbnail downloads one at a time, in the order they were queued.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    @JSMethod
    public void addCacheDatas(JSONArray data) {
        if (data == null) {
            return;
        }
        // Converted to org.json so the opt* getters can supply "" for missing keys.
        org.json.JSONArray dataArray = new org.json.JSONArray(data);
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject item = dataArray.optJSONObject(i);
            String thumb = item.optString("thumb", "");
            String url = item.optString("url", "");
            // "http" also matches "https"; the empty default for a missing key skips the item.
            if (thumb.startsWith("http")) {
                SmartImageTask task = new SmartImageTask(mWXSDKInstance.getContext(), new WebImage(thumb));
                task.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
                    @Override
                    public void onComplete(Bitmap result) {

                    }
                });
                task.executeOn(mExecutorService);
            }
            if (url.startsWith("http")) {
                // preload only the beginning of the video, then stop the cache task
                VideoProxyCacheManager.getInstance().addCacheListener(url, new IVideoCacheListener() {
                    @Override
                    public void onCacheStart(VideoCacheInfo cacheInfo) {

                    }

                    @Override
                    public void onCacheProgress(VideoCacheInfo cacheInfo) {
                        // The threshold is strictly greater than 5, so progress of exactly 5 keeps
                        // the task running.
                        if (cacheInfo.getPercent() > 5) {
                            VideoProxyCacheManager.getInstance().stopCacheTask(url);
                        }
                    }

                    @Override
                    public void onCacheFinished(VideoCacheInfo cacheInfo) {

                    }

                    @Override
                    public void onCacheForbidden(VideoCacheInfo cacheInfo) {

                    }

                    @Override
                    public void onCacheError(VideoCacheInfo cacheInfo, String message, int errorCode) {
                        // Both calls use the url captured for this item, so only this item's task
                        // and proxy state are dropped.
                        VideoProxyCacheManager.getInstance().stopCacheTask(url);
                        VideoProxyCacheManager.getInstance().releaseProxyReleases(url);
                    }
                });
                // This runs once per http url in the array, so the last such url is the final
                // value passed here.
                VideoProxyCacheManager.getInstance().setPlayingUrlMd5(ProxyCacheUtils.computeMD5(url));
                VideoProxyCacheManager.getInstance().startRequestVideoInfo(url, null, null);
            }
        }
    }

    @JSMethod
    public void clearVideoCache() {
        try {
            cleanDirectory(new File(ProxyCacheUtils.getConfig().getFilePath()));
        } catch (IOException e) {
            // pass
        }
    }
    @JSMethod
    public void startCacheServer() {
        // The directory must exist before the proxy is configured with its absolute path.
        final File path = StorageUtils.getVideoFileDir(mWXSDKInstance.getContext());
        if (!path.exists()) {
            path.mkdirs();
        }
        VideoProxyCacheManager.Builder builder = new VideoProxyCacheManager.Builder(mWXSDKInstance.getContext())
                .setFilePath(path.getAbsolutePath())
                .setConnTimeOut(60 * 1000)
                .setReadTimeOut(60 * 1000)
                .setExpireTime(1000 * 60 * 60 * 48) //  48 hours
                .setMaxCacheSize(2L * 1024 * 1024 * 1024); // 2g cache
        VideoProxyCacheManager.getInstance().initProxyConfig(builder.build());
    }

    @JSMethod
    public void stopCacheServer() {

    }
    @JSMethod
    public void clearCache() {
        // An IOException from any file stops the video cache, and the image cache is still cleared.
        clearVideoCache();
        clearImageCache();
    }

    @JSMethod
    public void clearImageCache() {
        new WebImageCache(mWXSDKInstance.getContext()).clear();
    }

    /**
     * Cleans a directory without deleting it.
     *
     * @param directory directory to clean
     * @throws IOException           in case cleaning is unsuccessful
     */
    private void cleanDirectory(File directory) throws IOException {
        // A missing directory counts as already clean.
        if (!directory.exists()) {
            return;
        }

        File[] files = directory.listFiles();
        if (files == null) {  // null if not a directory or on I/O error
            return;
        }

        for (File file : files) {
            delete(file);
        }
    }

    /**
     * Deletes a file. If file is a directory, delete it and all sub-directories.
     * <p>
     * The difference between File.delete() and this method are:
     * <ul>
     * <li>A directory to be deleted does not have to be empty.</li>
     * <li>You get exceptions when a file or directory cannot be deleted.
     * (java.io.File methods returns a boolean)</li>
     * </ul>
     *
     * @param file file or directory to delete
     * @throws NullPointerException  if the directory is {@code null}
     * @throws IOException           in case deletion is unsuccessful
     */
    private void delete(File file) throws IOException {
        // Anything that is not an existing regular file is treated as a directory and emptied
        // first, because File.delete fails on a non-empty directory.
        if (file.isFile() && file.exists()) {
            deleteOrThrow(file);
        } else {
            cleanDirectory(file);
            deleteOrThrow(file);
        }
    }

    private void deleteOrThrow(File file) throws IOException {
        // A file that is already gone is not an error, so removal by another party does not throw.
        if (file.exists()) {
            boolean isDeleted = file.delete();
            if (!isDeleted) {
                throw new IOException(String.format("File %s can't be deleted", file.getAbsolutePath()));
            }
        }
    }
}
