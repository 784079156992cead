package com.baidu.cloud.videocache.file;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps a cache folder under a size: the finished files used longest ago are deleted first.
 */
public class DiskUsage {

    private final long maxSize;

    public DiskUsage(long maxSize) {
        this.maxSize = maxSize;
    }

    /** Marks file as just used, then trims its folder. */
    synchronized void touch(File file) {
        file.setLastModified(System.currentTimeMillis());
        File[] files = file.getParentFile().listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            long length = f.length();
            if (!f.equals(file) && !f.getName().endsWith(FileCache.TEMP_POSTFIX) && f.delete()) {
                total -= length;
            }
        }
    }
}
