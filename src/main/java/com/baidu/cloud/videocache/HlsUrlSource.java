/*
 * Downloads an HLS playlist whole, resolves each entry line against the playlist's url and serves
 * the rewritten text from memory, so the cache stores and sends that text and records its length
 * instead of the server's.
 */
package com.baidu.cloud.videocache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * An HLS playlist. Served from a local cache its relative entries would point at the local server,
 * so every entry (segment or variant playlist) is made absolute against the playlist's url.
 */
public class HlsUrlSource extends HttpUrlSource {

    private static final String MIME = "application/vnd.apple.mpegurl";

    private byte[] playlist;
    private int position;

    public HlsUrlSource(String url, SourceInfoStorage sourceInfoStorage, HeaderInjector headerInjector) {
        super(url, sourceInfoStorage, headerInjector);
    }

    @Override
    void open(long offset) throws IOException, ProxyCacheException {
        // The playlist is always fetched from its start, because offset counts into the rewritten
        // text, whose bytes differ from the server's.
        super.open(0);
        ByteArrayOutputStream original = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = super.read(buffer)) >= 0; ) {
                original.write(buffer, 0, n);
            }
        } finally {
            super.close();
        }
        StringBuilder text = new StringBuilder();
        URL base = new URL(url);
        for (String line : original.toString("UTF-8").split("\r?\n")) {
            String entry = line.trim();
            // Blank and # lines are kept unchanged; any other line is resolved against base, so a
            // relative segment name lands in the playlist's folder and an absolute entry stays as
            // it is.
            text.append(entry.isEmpty() || entry.startsWith("#") ? line : new URL(base, entry).toString()).append('\n');
        }
        playlist = text.toString().getBytes("UTF-8");
        // An offset past the end makes read return -1 at once.
        position = (int) Math.min(offset, playlist.length);
        sourceInfoStorage.put(url, playlist.length, MIME);
    }

    @Override
    String getMime() {
        return MIME;
    }

    @Override
    int read(byte[] buffer) {
        if (position >= playlist.length) {
            return -1;
        }
        int n = Math.min(buffer.length, playlist.length - position);
        System.arraycopy(playlist, position, buffer, 0, n);
        position += n;
        return n;
    }

    @Override
    void close() {
    }
}
