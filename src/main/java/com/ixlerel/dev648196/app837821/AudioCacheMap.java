package com.ixlerel.dev648196.app837821;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cache index: CacheItems keyed by the track's URL, least recently used first. Past maxSize the
 * oldest entry is evicted and its file deleted. The audio files live in a folder of the app's
 * cache directory that AudioCacheService hands over. The methods are synchronized, since the
 * helper services and the audio screen's background pass use maps that the service changes on the
 * main thread.
 */
public class AudioCacheMap {

    /**
     * Told the result of deleting the file of an evicted entry.
     */
    public interface EvictionListener {
        void onEvicted(String httpUrl, String path, boolean deleted);
    }

    /**
     * A sentinel that holds nothing: with a size of 0 every entry is evicted as it is added.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    private static String directory = "";

    StatusListener statusListener;
    EvictionListener evictionListener;

    private final int maxSize;
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    AudioCacheMap(int maxSize, EvictionListener evictionListener) {
        this.maxSize = maxSize;
        this.evictionListener = evictionListener;
    }

    static void init(Context context) {
        directory = new File(context.getCacheDir(), "audio").getAbsolutePath();
    }

    String getDirectory() {
        return directory;
    }

    private CacheItem item(String httpUrl) {
        CacheItem item = items.get(httpUrl);
        if (item == null) {
            item = new CacheItem();
            put(httpUrl, item);
        }
        return item;
    }

    private void put(String httpUrl, CacheItem item) {
        items.put(httpUrl, item);
        while (items.size() > maxSize) {
            Map.Entry<String, CacheItem> eldest = items.entrySet().iterator().next();
            items.remove(eldest.getKey());
            String path = eldest.getValue().filePath;
            File file = new File(path);
            if (path.length() > 0 && file.exists()) {
                boolean deleted = file.delete();
                if (evictionListener != null) {
                    evictionListener.onEvicted(eldest.getKey(), path, deleted);
                }
            }
        }
    }

    /**
     * Adds the entries of other; for a URL both hold, other's item is kept.
     */
    void mergeFrom(AudioCacheMap other) {
        List<Map.Entry<String, CacheItem>> entries;
        synchronized (other) {
            entries = new ArrayList<>(other.items.entrySet());
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    synchronized void setInt(String httpUrl, int value) {
        item(httpUrl).value = value;
    }

    synchronized void setFlag(String httpUrl, boolean pinned) {
        item(httpUrl).pinned = pinned;
    }

    synchronized void setPath(String httpUrl, String path) {
        item(httpUrl).filePath = path;
    }

    synchronized void setState(String httpUrl, CacheItem.CacheState state) {
        item(httpUrl).state = state;
        if (statusListener != null) {
            statusListener.onStatusChanged(httpUrl, state);
        }
    }

    synchronized void setIntWithState(String httpUrl, int value, CacheItem.CacheState state) {
        setInt(httpUrl, value);
        setState(httpUrl, state);
    }

    synchronized CacheItem getItem(String httpUrl) {
        CacheItem item = items.get(httpUrl);
        return item != null ? item : CacheItem.empty();
    }

    synchronized boolean hasItem(String httpUrl) {
        return items.containsKey(httpUrl);
    }

    synchronized boolean isCached(String httpUrl) {
        CacheItem item = items.get(httpUrl);
        return item != null && item.pinned;
    }

    synchronized CacheItem.CacheState getState(String httpUrl) {
        return getItem(httpUrl).state;
    }

    synchronized String getFilePath(String httpUrl) {
        return getItem(httpUrl).filePath;
    }

    synchronized String getFileName(String httpUrl) {
        return new File(getFilePath(httpUrl)).getName();
    }

    /**
     * The file in the cache directory that a URL is downloaded to, the same for each request.
     */
    String getTempPath(String httpUrl) {
        String name = Integer.toHexString(httpUrl.hashCode()) + "_" + URLUtil.guessFileName(httpUrl, null, null);
        return new File(directory, name).getPath();
    }

    /**
     * Writes the entries, oldest first, in the form read reads.
     */
    synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.filePath);
            out.writeBoolean(item.pinned);
            out.writeUTF(item.state.name());
            out.writeInt(item.value);
        }
    }

    synchronized void read(DataInputStream in) throws IOException {
        for (int count = in.readInt(); count > 0; count--) {
            String httpUrl = in.readUTF();
            CacheItem item = new CacheItem();
            item.filePath = in.readUTF();
            item.pinned = in.readBoolean();
            item.state = CacheItem.CacheState.valueOf(in.readUTF());
            item.value = in.readInt();
            put(httpUrl, item);
        }
    }
}
