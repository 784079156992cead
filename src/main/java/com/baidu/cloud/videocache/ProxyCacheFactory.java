/*
 * Builds the proxy cache for a URL by branching on the media type that Util.analyzeMediaType
 * reports. Type 1 (an HLS stream) pairs an HlsUrlSource with an HlsProxyCache, and type 0 (a
 * regular video file) pairs an HttpUrlSource with an HttpProxyCache.
 */
package com.baidu.cloud.videocache;

import com.baidu.cloud.videocache.file.FileCache;

public class ProxyCacheFactory {

    public static HttpProxyCache createProxyCache(String url, Config config)
            throws ProxyCacheException {
        Preconditions.checkNotNull(url);
        Preconditions.checkNotNull(config);

        HttpProxyCache cache;
        // Both supported branches take their source storage and header injector from config, and a
        // FileCache built on config's per-URL cache file and disk usage. Any other type code
        // throws a ProxyCacheException that includes the code.
        int mediaType = Util.analyzeMediaType(url);
        switch (mediaType) {
            case 1: {
                // HLS stream
                HlsUrlSource source = new HlsUrlSource(url, config.sourceInfoStorage,
                        config.headerInjector);
                FileCache fileCache = new FileCache(config.generateCacheFile(url), config.diskUsage);
                cache = new HlsProxyCache(source, fileCache);
                break;
            }
            case 0: {
                // regular video file
                HttpUrlSource source = new HttpUrlSource(url, config.sourceInfoStorage,
                        config.headerInjector);
                FileCache fileCache = new FileCache(config.generateCacheFile(url), config.diskUsage);
                cache = new HttpProxyCache(source, fileCache);
                break;
            }
            default:
                throw new ProxyCacheException("Unsupported media type: " + mediaType);
        }

        return cache;
    }

}
