package com.baidu.cloud.videocache;

/**
 * A media source or its cache file can't be used.
 */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }
}
