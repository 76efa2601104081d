// Small working replacement for the maker's video cache library (no registry serves it): downloads
// a url into <file path>/<md5 of url> in the background, telling the url's listeners, and trims the
// folder by age and size when configured.
package com.ox.videocache;

import android.content.Context;

import com.ox.videocache.listener.IVideoCacheListener;
import com.ox.videocache.model.VideoCacheInfo;
import com.ox.videocache.utils.ProxyCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class VideoProxyCacheManager {
    private static final VideoProxyCacheManager INSTANCE = new VideoProxyCacheManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, List<IVideoCacheListener>> listeners = new ConcurrentHashMap<>();
    private final Map<String, FutureTask<?>> tasks = new ConcurrentHashMap<>();
    private String playingUrlMd5;

    public static VideoProxyCacheManager getInstance() {
        return INSTANCE;
    }

    public static class Config {
        private String filePath;
        private int connTimeOut;
        private int readTimeOut;
        private long expireTime;
        private long maxCacheSize;

        public String getFilePath() {
            return filePath;
        }
    }

    public static class Builder {
        private final Config config = new Config();

        public Builder(Context context) {
        }

        public Builder setFilePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public Builder setConnTimeOut(int connTimeOut) {
            config.connTimeOut = connTimeOut;
            return this;
        }

        public Builder setReadTimeOut(int readTimeOut) {
            config.readTimeOut = readTimeOut;
            return this;
        }

        public Builder setExpireTime(long expireTime) {
            config.expireTime = expireTime;
            return this;
        }

        public Builder setMaxCacheSize(long maxCacheSize) {
            config.maxCacheSize = maxCacheSize;
            return this;
        }

        public Config build() {
            return config;
        }
    }

    /** Keeps the config, then drops files older than the expire time and the oldest past the size. */
    public void initProxyConfig(Config config) {
        ProxyCacheUtils.setConfig(config);
        File[] files = new File(config.filePath).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (File file : files) {
            long length = file.length();
            boolean expired = System.currentTimeMillis() - file.lastModified() > config.expireTime;
            if (!file.getName().equals(playingUrlMd5) && (expired || total > config.maxCacheSize) && file.delete()) {
                total -= length;
            }
        }
    }

    public void setPlayingUrlMd5(String md5) {
        playingUrlMd5 = md5;
    }

    public void addCacheListener(String url, IVideoCacheListener listener) {
        listeners.computeIfAbsent(url, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void startRequestVideoInfo(String url, Map<String, String> headers, Map<String, Object> extraParams) {
        Config config = ProxyCacheUtils.getConfig();
        FutureTask<?> task = new FutureTask<>(() -> download(url, headers, config), null);
        tasks.put(url, task);
        executor.execute(task);
    }

    /** Stops the url's download; what it has written stays. */
    public void stopCacheTask(String url) {
        FutureTask<?> task = tasks.remove(url);
        if (task != null) {
            task.cancel(true);
        }
    }

    public void releaseProxyReleases(String url) {
        stopCacheTask(url);
        listeners.remove(url);
    }

    private List<IVideoCacheListener> listenersOf(String url) {
        return listeners.getOrDefault(url, Collections.emptyList());
    }

    private void download(String url, Map<String, String> headers, Config config) {
        VideoCacheInfo info = new VideoCacheInfo(url);
        int code = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.connTimeOut);
            connection.setReadTimeout(config.readTimeOut);
            if (headers != null) {
                headers.forEach(connection::setRequestProperty);
            }
            code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                listenersOf(url).forEach(listener -> listener.onCacheForbidden(info));
                return;
            } else if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            info.setTotalSize(connection.getContentLengthLong());
            listenersOf(url).forEach(listener -> listener.onCacheStart(info));
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(config.filePath, ProxyCacheUtils.computeMD5(url)))) {
                byte[] buffer = new byte[8192];
                for (int n; !Thread.currentThread().isInterrupted() && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    info.setCachedSize(info.getCachedSize() + n);
                    listenersOf(url).forEach(listener -> listener.onCacheProgress(info));
                }
            }
            if (!Thread.currentThread().isInterrupted()) {
                tasks.remove(url);
                listenersOf(url).forEach(listener -> listener.onCacheFinished(info));
            }
        } catch (IOException | RuntimeException e) {
            int errorCode = code;
            listenersOf(url).forEach(listener -> listener.onCacheError(info, e.toString(), errorCode));
        }
    }
}
