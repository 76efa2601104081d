// Small working replacement for the maker's video cache library (no registry serves it).
package com.ox.videocache.utils;

import com.ox.videocache.VideoProxyCacheManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ProxyCacheUtils {
    private static VideoProxyCacheManager.Config config;

    public static VideoProxyCacheManager.Config getConfig() {
        return config;
    }

    public static void setConfig(VideoProxyCacheManager.Config config) {
        ProxyCacheUtils.config = config;
    }

    public static String computeMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
