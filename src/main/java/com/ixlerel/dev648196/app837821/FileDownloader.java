/*
 * Runs downloads one request at a time on the IntentService worker thread and reports each stage
 * as a local broadcast. onHandleIntent reads the source URI, target path and options from the
 * intent. downloadFile then resolves the target file, holds a Wi-Fi lock and passes the transfer
 * to DownloadUtils.download with a ProgressListener. A downloaded, cancelled or error broadcast
 * follows. Cancel requests are handled in onStartCommand on the main thread, which sets the shared
 * volatile cancelled flags that the listener hands back to the download. Broadcasts carry the
 * request intent's extras so receivers can match them to their request.
 */
package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Set in onCreate, and used by every broadcast helper, so no broadcast can be sent before the
     * service is created.
     */
    LocalBroadcastManager broadcastManager;

    public static final String ACTION_CANCEL = "com.ixlerel.dev648196.app837821.FileDownloader.action.CANCEL";

    public static final String EXTRA_FROM_URI = "com.ixlerel.dev648196.app837821.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.ixlerel.dev648196.app837821.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev648196.app837821.extra.ACCEPT_HEADER";
    public static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev648196.app837821.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev648196.app837821.extra.TOTAL_BYTES";
    public static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev648196.app837821.extra.ERROR_MESSAGE";
    public static final String EXTRA_TIMESTAMP = "com.ixlerel.dev648196.app837821.extra.TIMESTAMP";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev648196.app837821.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE = "com.ixlerel.dev648196.app837821.extra.OVERWRITE";

    public static final String BROADCAST_DOWNLOADING = "com.ixlerel.dev648196.app837821.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED = "com.ixlerel.dev648196.app837821.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_PROGRESS = "com.ixlerel.dev648196.app837821.FileDownloader.broadcast.PROGRESS";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev648196.app837821.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_CANCELLED = "com.ixlerel.dev648196.app837821.FileDownloader.broadcast.CANCELLED";

    /**
     * The URI and timestamp of the download in progress, written by the worker thread and read by
     * onStartCommand on the main thread, hence volatile.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    private volatile boolean cancelled;
    /**
     * Replaced for each download; the cancel paths flag it so the running transfer learns of the
     * cancel at its next progress callback.
     */
    volatile ProgressListener progressListener;

    public FileDownloader() {
        super(FileDownloader.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Get the local broadcast manager instance
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the current listener, so a download still running on the
        // worker stops reporting progress once the service is torn down.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancels already took effect in onStartCommand before being queued, so when one reaches
        // the worker there is nothing left to do.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
        if (fromUri != null && toPath != null) {
            final File tempFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // Cancellation wins over a returned file. A null file without a cancel means
            // downloadFile already broadcast the error, so nothing more is sent.
            if (cancelled) {
                broadcastCancelled(fromUri, intent);
            } else if (tempFile != null) {
                broadcastDownloaded(fromUri, tempFile.getAbsolutePath(), intent);
            }
        } else {
            // fromUri may be null here, and the error broadcast then carries a null URI.
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_CANCEL:
                        final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                        final long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                        // Ignore cancel requests that are older than the current download
                        boolean timestampValid = true;
                        // Example: with the current download stamped 1000, a cancel stamped 900 is
                        // ignored and one stamped 1000 or later applies; a zero on either side
                        // skips the check.
                        if (timestamp != 0 && this.timestamp != 0) {
                            timestampValid = timestamp >= this.timestamp;
                        }
                        // A cancel with no URI stops whatever is running. An empty URI stops
                        // nothing. Any other URI must equal the running download's URI.
                        if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && timestampValid)) {
                            cancelled = true;
                            if (progressListener != null) {
                                progressListener.cancelled = true;
                            }
                            // Reports the running download's URI, not the one in the request, so
                            // it can be null if no download has started.
                            broadcastCancelled(this.fromUri, intent);
                            stopSelf();
                        }
                        break;
                }
            }
        }

        // The superclass queues every intent, cancels included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
        File tempFile = null;
        if (fromUri != null && toPath != null) {
            tempFile = new File(toPath);
            // A directory target gets a file name guessed from the URL; a missing guess aborts
            // with IllegalArgumentException instead of an error broadcast.
            if (tempFile.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                tempFile = new File(tempFile, filename);
            }
            // An existing file is returned without any transfer, so onHandleIntent reports it as
            // downloaded.
            if (!overwrite && tempFile.exists()) {
                return tempFile;
            }
            WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Sample-FileDownloader");
            try {
                if (wifiLock != null) {
                    // Not reference counted, so the single release in finally fully undoes the
                    // acquire.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }
                broadcastDownloading(fromUri, tempFile.getAbsolutePath(), originalIntent);
                // The listener gets a copy of the request intent for its progress broadcasts.
                progressListener = new ProgressListener(fromUri, new Intent(originalIntent));
                DownloadUtils.download(fromUri, tempFile, acceptHeader, unacceptableMimeTypes, progressListener);

            } catch (IOException e) {
                e.printStackTrace();
                broadcastError(fromUri, e.getMessage(), originalIntent);
                tempFile = null;
            } finally {
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }

        return tempFile;
    }

    private void broadcastDownloading(String fromUri, String toPath, Intent originalIntent) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_DOWNLOADING);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_CANCELLED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Bridges DownloadUtils callbacks to progress broadcasts and carries the cancel flag back into
     * the download.
     */
    final class ProgressListener implements DownloadUtils.DownloadListener {

        private String fromUri;
        private Intent originalIntent;

        volatile boolean cancelled;
        private long totalBytes;

        ProgressListener(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final boolean onProgress(long currentBytes) {
            if (!cancelled) {
                broadcastProgress(fromUri, currentBytes, totalBytes, originalIntent);
            }
            // Returning the flag is the only way this code tells DownloadUtils.download that a
            // cancel was requested.
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long bytes) {
            totalBytes = bytes;
        }

        // 5% of the total size, but at least 2 MiB
        @Override
        public final int getChunkSize() {
            // Example: a total of 104857600 bytes gives 5242880, above the floor; a total of
            // 10485760 gives 524288, so 2097152 is used, as it is while the total is still 0.
            return Math.max((int)(totalBytes*0.05), 2097152);
        }
    }

    /**
     * The total stays 0 in these broadcasts until DownloadUtils calls setTotalBytes.
     */
    private void broadcastProgress(String fromUri, long progressBytes, long totalBytes, Intent originalIntent) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PROGRESS);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        broadcastIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastDownloaded(String fromUri, String toPath, Intent originalIntent) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_DOWNLOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcastIntent.putExtras(originalIntent.getExtras());
        }
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
