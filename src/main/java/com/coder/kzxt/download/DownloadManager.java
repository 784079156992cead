/*
 * Runs the course download queue on top of the download table. addCourseVideoDownload registers an
 * HttpHandler, starts DownloadService and launches a DownloadTask on Constants.exec. The task
 * streams the url into a file named after the task id, resuming with an HTTP Range request when
 * asked, and writes size and percent to the table as it goes. On the main thread, onPostExecute
 * records a finish or a failure, broadcasts it and calls startNext, which starts the earliest
 * waiting row only when no row is marked as downloading. A cancelled task records nothing and
 * starts nothing.
 */
package com.coder.kzxt.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.LogWriter;
import com.coder.kzxt.utils.PublicUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The download queue of course tasks, one file per task id. The queue itself is the download table
 * (DataBaseDao): a running download keeps its size there, a finished one its file, and when one
 * ends the next waiting row is started. Progress, failure, finish and the start of a queued task
 * are broadcast as GK_DOWNLOAD_DOWNING / FAIL / FINSH / REFRESH.
 */
public class DownloadManager {
    private Context context;
    /**
     * A handler is added in addCourseVideoDownload and removed in its task's onPostExecute, so a
     * cancelled handler stays listed until that runs.
     */
    private ArrayList<HttpHandler<File>> handlers = new ArrayList<HttpHandler<File>>();

    /**
     * Package-private: callers get the instance from DownloadService.getDownloadManager, which
     * keeps one per application context.
     */
    DownloadManager(Context context) {
        this.context = context;
    }

    /** The handlers of the downloads now running; cancel() pauses one. */
    public ArrayList<HttpHandler<File>> getallhandler() {
        return handlers;
    }

    /**
     * Downloads url as task videoId; with downloadedSize above 0 it goes on from the part already
     * on disk.
     */
    public void addCourseVideoDownload(String url, String courseId, String typeId, String videoId, int mapKey,
                                       String name, long downloadedSize, String type) {
        HttpHandler<File> handler = new HttpHandler<File>();
        handlers.add(handler);
        // startService can throw IllegalStateException when background service starts are not
        // allowed; the download then goes on without the service.
        try {
            context.startService(new Intent(context, DownloadService.class));
        } catch (IllegalStateException e) {
            // a queued task started while the app is in the background runs without the service
        }
        // Resume is requested only when downloadedSize is above 0, and the task still checks that
        // a partial file exists before sending a Range header.
        new DownloadTask(handler, url, videoId, downloadedSize > 0).executeOnExecutor(Constants.exec);
    }

    /**
     * Uses the second SD card when its select flag is 1 and a path is set. Otherwise it uses the
     * app's external files dir, falling back to internal storage when getExternalFilesDir returns
     * null.
     */
    private File targetFile(String url, String videoId) {
        PublicUtils pu = new PublicUtils(context);
        File dir;
        if (pu.getSelectFlag() == 1 && pu.getSecondSdcard() != null && pu.getSecondSdcard().length() > 0) {
            dir = new File(pu.getSecondSdcard(), "kzxt/download");
        } else {
            dir = context.getExternalFilesDir("download");
            if (dir == null) {
                dir = new File(context.getFilesDir(), "download");
            }
        }
        dir.mkdirs();
        // Query and fragment are removed before looking for the extension. A url ending in
        // /v/clip.mp4?t=1 gives the extension ".mp4", so task id 42 is saved as 42.mp4. A last
        // path segment without a dot gives no extension.
        String path = url.replaceAll("[?#].*$", "");
        String ext = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.')) : "";
        return new File(dir, videoId + ext);
    }

    private void broadcast(Intent intent) {
        // setPackage delivers the broadcast only to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Starts the first waiting row when no download is running; stops the service when none waits. */
    private void startNext() {
        DataBaseDao dao = DataBaseDao.getInstance(context);
        // Any row with downStatus 1 counts as a running download, so nothing new starts and only
        // one download runs at a time when every start goes through here.
        if (dao.query_All_DownStatus().contains("1")) {
            return;
        }
        ArrayList<HashMap<String, String>> waiting = dao.queryAllWaitCourseVideos();
        if (waiting.size() == 0) {
            DownloadService.stopService(context);
            return;
        }
        HashMap<String, String> next = waiting.get(0);
        // The row is marked 1 before the download begins, so a second call to startNext sees it
        // and returns.
        dao.updata_DownStatus(next.get("id"), 1);
        Intent intent = new Intent("android.intent.action.GK_DOWNLOAD_REFRESH");
        intent.putExtra("id", next.get("id"));
        broadcast(intent);
        // treeid is passed as courseId and tid as typeId. mapKey and downloadedSize are parsed
        // from text that the column defaults keep numeric.
        addCourseVideoDownload(next.get("url_content"), next.get("treeid"), next.get("tid"), next.get("id"),
                Integer.parseInt(next.get("mapKey")), next.get("name"), Long.parseLong(next.get("downloadedSize")),
                next.get("video_type"));
    }

    private class DownloadTask extends AsyncTask<Void, Float, File> {
        private HttpHandler<File> handler;
        private String url;
        private String videoId;
        private boolean resume;
        /**
         * Both a failure and a cancel make doInBackground return null; this flag tells them apart
         * in onPostExecute, which AsyncTask runs after doInBackground.
         */
        private boolean failed;

        DownloadTask(HttpHandler<File> handler, String url, String videoId, boolean resume) {
            this.handler = handler;
            this.url = url;
            this.videoId = videoId;
            this.resume = resume;
        }

        @Override
        protected File doInBackground(Void... params) {
            File file = targetFile(url, videoId);
            // Resumes only from the bytes actually on disk: a 3,000,000-byte partial file sends
            // Range: bytes=3000000-.
            long done = resume && file.exists() ? file.length() : 0;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                // Any status other than 200 or 206 counts as a failure.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    conn.disconnect();
                    failed = true;
                    return null;
                }
                // A 200 means the Range was ignored, so done resets to 0 and the file is opened
                // without append, which rewrites it from the start.
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0; // the server sends the whole file again
                }
                // The content length covers only the remaining bytes, so the total adds what is
                // already on disk. For example, 3,000,000 on disk plus 2,000,000 sent gives
                // 5,000,000. An unknown length (-1) leaves total at -1 and the percent at 0.
                long total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file, done > 0);
                byte[] buf = new byte[8192];
                int lastPercent = -1;
                int n;
                try {
                    // Cancelling the handler stops the loop between reads. The partial file and
                    // the last stored downloadedSize are kept for a later resume.
                    while (!handler.isCancelled() && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // For example, 2,500,000 of 5,000,000 gives 50. The database write and the
                        // broadcast happen only when this integer changes, not for every 8 KB
                        // buffer.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            DataBaseDao.getInstance(context).updata_DownSize(videoId, done, String.valueOf(percent));
                            // publishProgress hands the exact float percent to onProgressUpdate,
                            // which runs on the main thread.
                            publishProgress(total > 0 ? done * 100f / total : 0f);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                    conn.disconnect();
                }
                // A cancel that lands after the last read still returns null, so a cancelled task
                // is never recorded as finished.
                return handler.isCancelled() ? null : file;
            } catch (Exception e) {
                LogWriter.d("download " + url + " failed: " + e);
                failed = true;
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            Intent intent = new Intent("android.intent.action.GK_DOWNLOAD_DOWNING");
            intent.putExtra("progress", values[0].floatValue());
            // The baifenbi text drops the fraction: 49.7 becomes "49%".
            intent.putExtra("baifenbi", values[0].intValue() + "%");
            intent.putExtra("id", videoId);
            broadcast(intent);
        }

        @Override
        protected void onPostExecute(File file) {
            handlers.remove(handler);
            DataBaseDao dao = DataBaseDao.getInstance(context);
            if (file != null) {
                dao.updata_DownFinish(videoId, file.getPath(), file.length());
                Intent intent = new Intent("android.intent.action.GK_DOWNLOAD_FINSH");
                intent.putExtra("url", file.getPath());
                intent.putExtra("id", videoId);
                intent.putExtra("filesize", String.valueOf(file.length()));
                broadcast(intent);
            } else if (failed) {
                // Status 2 takes the row out of the waiting queue, so startNext moves on to the
                // next task instead of retrying this one.
                dao.updata_DownStatus(videoId, 2);
                Intent intent = new Intent("android.intent.action.GK_DOWNLOAD_FAIL");
                intent.putExtra("id", videoId);
                broadcast(intent);
            } else {
                return; // paused: whoever cancelled it decides what runs next
            }
            // Reached only after a finish or a failure, so the queue keeps moving on its own until
            // no row waits.
            startNext();
        }
    }
}
