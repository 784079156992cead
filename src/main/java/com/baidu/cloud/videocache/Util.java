package com.baidu.cloud.videocache;

import java.util.Locale;

final class Util {

    private Util() {
    }

    /**
     * 1 for an HLS playlist (.m3u8), 0 for any other http(s) file, -1 for a url that is not http(s).
     */
    static int analyzeMediaType(String url) {
        String lower = url.toLowerCase(Locale.US);
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return -1;
        }
        int end = lower.length();
        for (char c : new char[]{'?', '#'}) {
            if (lower.indexOf(c) >= 0) {
                end = Math.min(end, lower.indexOf(c));
            }
        }
        return lower.substring(0, end).endsWith(".m3u8") ? 1 : 0;
    }
}
