// Small working replacement for the maker's video cache library (no registry serves it): the
// state of one url's download.
package com.ox.videocache.model;

public class VideoCacheInfo {
    private final String url;
    private long cachedSize;
    private long totalSize;

    public VideoCacheInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public long getCachedSize() {
        return cachedSize;
    }

    public void setCachedSize(long cachedSize) {
        this.cachedSize = cachedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public float getPercent() {
        return totalSize > 0 ? cachedSize * 100f / totalSize : 0;
    }
}
