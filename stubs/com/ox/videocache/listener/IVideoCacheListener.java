// Small working replacement for the maker's video cache library (no registry serves it).
package com.ox.videocache.listener;

import com.ox.videocache.model.VideoCacheInfo;

public interface IVideoCacheListener {
    void onCacheStart(VideoCacheInfo cacheInfo);

    void onCacheProgress(VideoCacheInfo cacheInfo);

    void onCacheFinished(VideoCacheInfo cacheInfo);

    void onCacheForbidden(VideoCacheInfo cacheInfo);

    void onCacheError(VideoCacheInfo cacheInfo, String message, int errorCode);
}
