package com.baidu.cloud.videocache;

import com.baidu.cloud.videocache.file.FileCache;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Serves one source through its cache file: bytes already cached come from the file, the rest is
 * read from the source into the file as the players ask for it (several requests share the source).
 */
public class HttpProxyCache {

    private final HttpUrlSource source;
    private final FileCache cache;
    private boolean sourceOpen;

    public HttpProxyCache(HttpUrlSource source, FileCache cache) {
        this.source = Preconditions.checkNotNull(source);
        this.cache = Preconditions.checkNotNull(cache);
    }

    /**
     * Answers a GET from offset (partial: the request had a Range header) on out: the response
     * headers, then the bytes to the end.
     */
    public void processRequest(long offset, boolean partial, OutputStream out) throws IOException, ProxyCacheException {
        long length = length();
        StringBuilder headers = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        headers.append("Accept-Ranges: bytes\r\nContent-Type: ").append(source.getMime()).append("\r\n");
        if (length >= 0) {
            headers.append("Content-Length: ").append(Math.max(0, length - offset)).append("\r\n");
            if (partial) {
                headers.append("Content-Range: bytes ").append(offset).append('-').append(length - 1).append('/').append(length).append("\r\n");
            }
        }
        out.write(headers.append("Connection: close\r\n\r\n").toString().getBytes("UTF-8"));
        byte[] buffer = new byte[8192];
        for (long position = offset; ; ) {
            int n = cache.read(buffer, position, buffer.length);
            if (n > 0) {
                out.write(buffer, 0, n);
                position += n;
            } else if (cache.isCompleted()) {
                break;
            } else {
                fill();
            }
        }
        out.flush();
    }

    private synchronized long length() throws IOException, ProxyCacheException {
        if (cache.isCompleted()) {
            return cache.available();
        }
        openSource();
        return source.length();
    }

    /**
     * Reads the next piece of the source into the cache; the cache is complete at the source's end.
     * The response has begun, so a source that fails now only ends it (IOException).
     */
    private synchronized void fill() throws IOException {
        if (cache.isCompleted()) {
            return;
        }
        byte[] buffer = new byte[8192];
        try {
            openSource();
            int n = source.read(buffer);
            if (n < 0) {
                closeSource();
                cache.complete();
            } else {
                cache.append(buffer, n);
            }
        } catch (IOException | ProxyCacheException e) {
            closeSource();
            throw new IOException(e.getMessage());
        }
    }

    private void openSource() throws IOException, ProxyCacheException {
        if (!sourceOpen) {
            source.open(cache.available());
            sourceOpen = true;
        }
    }

    private void closeSource() {
        source.close();
        sourceOpen = false;
    }
}
