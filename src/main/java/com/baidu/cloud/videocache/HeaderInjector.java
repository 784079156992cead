package com.baidu.cloud.videocache;

import java.util.Map;

/**
 * Extra request headers for the source of a url.
 */
public interface HeaderInjector {

    Map<String, String> addHeaders(String url);
}
