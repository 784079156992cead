/*
 * Opens one HTTP connection to a url from a byte offset, records the source's full length and
 * content type in the shared SourceInfoStorage, then streams the body through read until close
 * disconnects. length and getMime answer from that storage, so they know real values only after an
 * open.
 */
package com.baidu.cloud.videocache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A file on an http(s) server, read from a given offset.
 */
public class HttpUrlSource {

    final String url;
    final SourceInfoStorage sourceInfoStorage;
    private final HeaderInjector headerInjector;
    private HttpURLConnection connection;
    private InputStream inputStream;

    public HttpUrlSource(String url, SourceInfoStorage sourceInfoStorage, HeaderInjector headerInjector) {
        this.url = Preconditions.checkNotNull(url);
        this.sourceInfoStorage = Preconditions.checkNotNull(sourceInfoStorage);
        this.headerInjector = headerInjector;
    }

    /** Opens the source at offset; a server that ignores the Range header is skipped forward. */
    void open(long offset) throws IOException, ProxyCacheException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        if (headerInjector != null) {
            for (Map.Entry<String, String> header : headerInjector.addHeaders(url).entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Offset 0 sends no Range, which asks for the whole file.
        if (offset > 0) {
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        int code;
        try {
            code = conn.getResponseCode();
        } catch (IOException e) {
            // A failure to connect or to get a status becomes a ProxyCacheException, as does any
            // status other than 200 or 206.
            throw new ProxyCacheException("Can't reach " + url + ": " + e);
        }
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            conn.disconnect();
            throw new ProxyCacheException("Error " + code + " from " + url);
        }
        InputStream in = conn.getInputStream();
        long contentLength = conn.getContentLength();
        // A 200 means the server ignored the Range and sent the file from its start, so the first
        // offset bytes are thrown away.
        if (code == HttpURLConnection.HTTP_OK) {
            for (long skipped = 0; skipped < offset; ) {
                long n = in.skip(offset - skipped);
                // When skip makes no progress the open fails, and the connection is dropped before
                // throwing.
                if (n <= 0) {
                    conn.disconnect();
                    throw new ProxyCacheException("Source " + url + " is shorter than " + offset);
                }
                skipped += n;
            }
        }
        // A 206 body holds only the rest, so the total adds the offset: offset 1000 with 4000
        // bytes sent gives 5000. A 200 body is the whole file, and an unknown Content-Length stays
        // -1.
        long length = contentLength < 0 ? -1 : code == HttpURLConnection.HTTP_PARTIAL ? offset + contentLength : contentLength;
        sourceInfoStorage.put(url, length, conn.getContentType());
        connection = conn;
        inputStream = in;
    }

    /** The whole length in bytes, -1 when the server didn't tell. */
    long length() {
        return sourceInfoStorage.length(url);
    }

    String getMime() {
        String mime = sourceInfoStorage.mime(url);
        return mime == null ? "video/mp4" : mime;
    }

    /** -1 at the end. */
    int read(byte[] buffer) throws IOException {
        return inputStream.read(buffer);
    }

    void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
