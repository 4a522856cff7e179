package com.ixlerel.dev648196.app837821;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification sound or alarm: copies its audio (a bundled
 * asset of the list's folder, or the remote file) into the shared Ringtones, Notifications or
 * Alarms folder, adds it to the media store as that kind of sound and sets it as the default.
 * Sends RINGTONE_SET, or ERROR when a step fails, and tells the user with a toast.
 */
public class SetRingtoneService extends IntentService {

    public static final String AUDIO_ITEM = "com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_ITEM";
    public static final String AUDIO_FOLDER = "com.ixlerel.dev648196.app837821.SetRingtoneService.AUDIO_FOLDER";
    public static final String RINGTONE_TYPE = "com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_TYPE";

    public static final String RINGTONE_SET = "com.ixlerel.dev648196.app837821.SetRingtoneService.RINGTONE_SET";
    public static final String ERROR = "com.ixlerel.dev648196.app837821.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super(SetRingtoneService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        boolean set;
        try {
            set = setSound(item, folder, type);
        } catch (IOException | RuntimeException e) {
            // A SecurityException here means the settings or the storage may not be written.
            e.printStackTrace();
            set = false;
        }
        Intent broadcast = new Intent(set ? RINGTONE_SET : ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        showToast(getString(set ? R.string.sound_set : R.string.unable_to_set_sound,
                getString(typeName(type))));
    }

    private boolean setSound(AudioItem item, String folder, int type) throws IOException {
        String name = Uri.parse(item.uri).getLastPathSegment();
        if (name == null) {
            return false;
        }
        // The source is opened first, so a track that cannot be read adds nothing to the media store.
        InputStream in = open(item, folder);
        try {
            String directory = directory(type);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.title != null && item.title.length() > 0 ? item.title : name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The media store makes the file in the shared folder and takes no path.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return false;
                }
                values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
            }
            ContentResolver resolver = getContentResolver();
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try {
                copy(in, resolver.openOutputStream(uri));
            } catch (IOException | RuntimeException e) {
                resolver.delete(uri, null, null);
                throw e;
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            return uri.equals(RingtoneManager.getActualDefaultRingtoneUri(this, type));
        } finally {
            in.close();
        }
    }

    /** A bundled track is read from the assets (under the folder when one is set), any other over HTTP. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            return getAssets().open(item.getAssetPath(folder));
        }
        return DownloadUtils.openConnection(new URL(item.uri)).getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }

    private static String directory(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION: return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM: return Environment.DIRECTORY_ALARMS;
            default: return Environment.DIRECTORY_RINGTONES;
        }
    }

    /** The name of the kind of sound, as the audio screen shows it. */
    private static int typeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION: return R.string.notification_sound;
            case RingtoneManager.TYPE_ALARM: return R.string.alarm_sound;
            default: return R.string.ringtone;
        }
    }

    /** The worker thread has no looper, so the toast is shown from the main thread. */
    private void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
