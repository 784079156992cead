package com.baidu.cloud.videocache;

import com.baidu.cloud.videocache.file.DiskUsage;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where caches are kept and how big the folder may grow; headerInjector may be null.
 */
public class Config {

    final File cacheRoot;
    final SourceInfoStorage sourceInfoStorage = new SourceInfoStorage();
    final HeaderInjector headerInjector;
    final DiskUsage diskUsage;

    public Config(File cacheRoot, long maxCacheSize, HeaderInjector headerInjector) {
        this.cacheRoot = cacheRoot;
        this.headerInjector = headerInjector;
        this.diskUsage = new DiskUsage(maxCacheSize);
    }

    /** The cache file of url: the MD5 of the url, keeping the file's extension. */
    File generateCacheFile(String url) {
        String path = url.split("[?#]")[0];
        int dot = path.lastIndexOf('.');
        String ext = dot > path.lastIndexOf('/') && path.length() - dot <= 6 ? path.substring(dot) : "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(cacheRoot, String.format("%032x", new BigInteger(1, digest)) + ext);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
