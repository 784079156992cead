package com.baidu.cloud.videocache;

import java.util.HashMap;
import java.util.Map;

/**
 * Length and mime type of each source url once they are known, so that a cache can answer them
 * without asking the source again.
 */
public class SourceInfoStorage {

    private final Map<String, Long> lengths = new HashMap<String, Long>();
    private final Map<String, String> mimes = new HashMap<String, String>();

    synchronized void put(String url, long length, String mime) {
        lengths.put(url, length);
        mimes.put(url, mime);
    }

    /** -1 when unknown. */
    synchronized long length(String url) {
        Long length = lengths.get(url);
        return length == null ? -1 : length;
    }

    synchronized String mime(String url) {
        return mimes.get(url);
    }
}
