package com.baidu.cloud.videocache.file;

import com.baidu.cloud.videocache.ProxyCacheException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The cached bytes of one source. While they are coming in they are kept in "name.download"; once
 * complete the file takes its own name.
 */
public class FileCache {

    static final String TEMP_POSTFIX = ".download";

    private final DiskUsage diskUsage;
    private File file;
    private RandomAccessFile dataFile;

    public FileCache(File file, DiskUsage diskUsage) throws ProxyCacheException {
        this.diskUsage = diskUsage;
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new ProxyCacheException("No cache folder " + dir);
        }
        this.file = file.exists() ? file : new File(dir, file.getName() + TEMP_POSTFIX);
        try {
            dataFile = new RandomAccessFile(this.file, isCompleted() ? "r" : "rw");
        } catch (IOException e) {
            throw new ProxyCacheException("Can't open cache file " + this.file + ": " + e);
        }
        if (isCompleted()) {
            diskUsage.touch(this.file);
        }
    }

    public synchronized long available() throws IOException {
        return dataFile.length();
    }

    /** Reads up to length bytes from offset; -1 at the end of what is cached. */
    public synchronized int read(byte[] buffer, long offset, int length) throws IOException {
        dataFile.seek(offset);
        return dataFile.read(buffer, 0, length);
    }

    public synchronized void append(byte[] data, int length) throws IOException {
        dataFile.seek(dataFile.length());
        dataFile.write(data, 0, length);
    }

    /** All bytes are in: the file takes its own name. */
    public synchronized void complete() throws IOException {
        if (isCompleted()) {
            return;
        }
        File completed = new File(file.getParentFile(), file.getName().substring(0, file.getName().length() - TEMP_POSTFIX.length()));
        dataFile.close();
        if (!file.renameTo(completed)) {
            throw new IOException("Can't rename " + file + " to " + completed);
        }
        file = completed;
        dataFile = new RandomAccessFile(file, "r");
        diskUsage.touch(file);
    }

    public synchronized boolean isCompleted() {
        return !file.getName().endsWith(TEMP_POSTFIX);
    }
}
