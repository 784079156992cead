package com.baidu.cloud.videocache;

import com.baidu.cloud.videocache.file.FileCache;

/**
 * The cache of an HLS playlist; its source gives the playlist with absolute entries.
 */
public class HlsProxyCache extends HttpProxyCache {

    public HlsProxyCache(HlsUrlSource source, FileCache cache) {
        super(source, cache);
    }
}
