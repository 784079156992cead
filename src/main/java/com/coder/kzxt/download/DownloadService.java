/*
 * A start-only service that DownloadManager starts for each download and that startNext stops once
 * no row is waiting. The manager is held in a static field rather than in the service instance, so
 * stopping the service does not discard it; it is rebuilt only when called with a different
 * application context.
 */
package com.coder.kzxt.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process running while the download queue works, and holds its one
 * DownloadManager.
 */
public class DownloadService extends Service {
    private static DownloadManager downloadManager;
    private static Context managerContext;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        Context app = context.getApplicationContext();
        if (downloadManager == null || managerContext != app) {
            downloadManager = new DownloadManager(app);
            managerContext = app;
        }
        return downloadManager;
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, DownloadService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service cannot be bound, only started and stopped.
        return null;
    }
}
