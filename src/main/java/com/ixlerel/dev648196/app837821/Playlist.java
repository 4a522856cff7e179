package com.ixlerel.dev648196.app837821;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A list of tracks with its current track, playback state, and shuffle and repeat modes. The
 * audio screen builds one from its resource arrays (PlaylistBuilder); the playlist manager turns
 * the playlist files among them into tracks (PlaylistExpander) and saves and loads the list as
 * JSON (PlaylistLoader).
 */
public class Playlist {

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum PlaylistSource { AUTOMATIC }

    public enum AdvanceReason { MANUAL }

    /**
     * The application context the last PlaylistBuilder was given. The screen builds a list before
     * it asks for an expansion, and the expander opens the bundled playlist files with it.
     */
    static Context appContext;

    public String id;
    public String name;
    public String description;
    public PlaylistSource sourceType;
    public int mediaLibraryType;
    public boolean fromQueue;
    /** Class name of the screen the list belongs to. */
    public String ownerName;
    /** Asset folder of the bundled tracks; null for the root of the assets. */
    public String folder;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items;
    private int currentIndex;
    /** The play order in SHUFFLE mode: item indexes, the current one first. */
    private List<Integer> shuffleOrder;

    Playlist(List<AudioItem> items) {
        this.items = items;
        currentIndex = items.isEmpty() ? -1 : 0;
    }

    /** True when one of the entries is a playlist file, which the playlist manager expands. */
    public static boolean hasFiles(Context context, int trackTypesRes, int filesRes) {
        String[] types = context.getResources().getStringArray(trackTypesRes);
        String[] files = context.getResources().getStringArray(filesRes);
        for (int i = 0; i < types.length; i++) {
            String file = at(files, i);
            if (file.length() > 0 && AudioItem.Source.of(types[i], file) == AudioItem.Source.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /** Playlist keeps no process-wide state that comparing lists depends on, so nothing is cleared. */
    public static void reset() {
    }

    /** Entry i of the parallel resource arrays as a track; a missing value is "". */
    private static AudioItem entry(String[] files, String[] titles, String[] descriptions, String[] types, int i) {
        String file = at(files, i);
        return new AudioItem(file, at(titles, i), at(descriptions, i), AudioItem.Source.of(at(types, i), file));
    }

    private static String at(String[] values, int i) {
        return i < values.length && values[i] != null ? values[i] : "";
    }

    public int size() {
        return items.size();
    }

    /** The same list, by id, whichever instance holds it (built, expanded or loaded). */
    public boolean matches(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    /** This very instance. */
    public boolean isSameAs(Playlist other) {
        return this == other;
    }

    /** The same track uris in the same order. */
    public boolean sameContent(Playlist other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!TextUtils.equals(getUri(i), other.getUri(i))) {
                return false;
            }
        }
        return true;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at index, or null for an index outside the list. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public boolean isPlayable(int index) {
        AudioItem item = getItem(index);
        return item != null && item.hasUri();
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).uri, uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new random play order for SHUFFLE mode that starts with the current track; the items keep
     * their places, as the screen's rows index them.
     */
    public void shuffle() {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex) {
                order.add(i);
            }
        }
        Collections.shuffle(order);
        if (isValidIndex(currentIndex)) {
            order.add(0, currentIndex);
        }
        shuffleOrder = order;
    }

    /** Moves to the next track of the play order; false when there is none (the end, without ALL_TRACKS). */
    public boolean advance(AdvanceReason reason) {
        return move(1);
    }

    /** Moves to the previous track of the play order; false when there is none. */
    public boolean previous() {
        return move(-1);
    }

    /** Only ALL_TRACKS wraps around at either end; ONE_TRACK does not hold a skip. */
    private boolean move(int step) {
        if (items.isEmpty()) {
            return false;
        }
        boolean shuffled = shuffleMode == ShuffleMode.SHUFFLE;
        if (shuffled && (shuffleOrder == null || shuffleOrder.size() != items.size())) {
            shuffle();
        }
        int position = (shuffled ? shuffleOrder.indexOf(currentIndex) : currentIndex) + step;
        if (position < 0 || position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            position = (position + items.size()) % items.size();
        }
        currentIndex = shuffled ? shuffleOrder.get(position) : position;
        return true;
    }

    /** Builds a list straight from the audio screen's resource arrays, one track per entry. */
    public static class PlaylistBuilder {

        public String id;
        public PlaylistSource source;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public String ownerName;
        private final List<AudioItem> items = new ArrayList<AudioItem>();

        public PlaylistBuilder(Context context) {
            appContext = context.getApplicationContext();
        }

        public PlaylistBuilder withResources(Context context, int filesRes, int titlesRes, int descriptionsRes,
                                             int trackTypesRes) {
            Resources res = context.getResources();
            String[] files = res.getStringArray(filesRes);
            String[] titles = res.getStringArray(titlesRes);
            String[] descriptions = res.getStringArray(descriptionsRes);
            String[] types = res.getStringArray(trackTypesRes);
            for (int i = 0; i < files.length; i++) {
                items.add(entry(files, titles, descriptions, types, i));
            }
            return this;
        }

        public Playlist build() {
            Playlist playlist = new Playlist(new ArrayList<AudioItem>(items));
            playlist.id = id;
            playlist.sourceType = source;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.ownerName = ownerName;
            return playlist;
        }
    }

    /**
     * The slow form of PlaylistBuilder, run on the playlist manager's worker: each playlist file
     * entry (an .m3u in the assets, or at an http(s) URL) is replaced by the tracks it lists. A
     * relative name in the file is a bundled asset, an http(s) URL a remote file. cancel() stops it
     * between entries.
     */
    public static class PlaylistExpander {

        public String description;
        public PlaylistSource sourceType;
        public int mediaLibraryType;
        public boolean fromQueue;
        private final String id;
        private final String name;
        private volatile boolean started;
        private volatile boolean running;
        private volatile boolean cancelled;
        private Playlist playlist;

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Never throws; getPlaylist() is null when cancelled or when a playlist file can't be read. */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions,
                                       String[] trackTypes) {
            started = true;
            running = true;
            try {
                List<AudioItem> items = new ArrayList<AudioItem>();
                for (int i = 0; i < files.length && !cancelled; i++) {
                    AudioItem entry = entry(files, titles, descriptions, trackTypes, i);
                    if (entry.source == AudioItem.Source.PLAYLIST) {
                        readPlaylistFile(entry.uri, items);
                    } else {
                        items.add(entry);
                    }
                }
                if (!cancelled) {
                    playlist = new Playlist(items);
                    playlist.id = id;
                    playlist.name = name;
                    playlist.description = description;
                    playlist.sourceType = sourceType;
                    playlist.mediaLibraryType = mediaLibraryType;
                    playlist.fromQueue = fromQueue;
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            } finally {
                running = false;
            }
            return this;
        }

        /** Adds the tracks of an extended .m3u; #EXTINF gives a track's title. */
        private void readPlaylistFile(String uri, List<AudioItem> items) throws IOException {
            // The expanded list has no folder, so a bundled playlist file is at the root of the assets.
            InputStream in = AudioItem.isHttp(uri)
                    ? DownloadUtils.openConnection(new URL(uri)).getInputStream() : appContext.getAssets().open(uri);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String title = null;
                for (String line = reader.readLine(); line != null && !cancelled; line = reader.readLine()) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        title = line.substring(line.indexOf(',') + 1);
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        items.add(new AudioItem(line, title != null ? title : line, "",
                                AudioItem.Source.of(null, line)));
                        title = null;
                    }
                }
            } finally {
                in.close();
            }
        }

        public Playlist getPlaylist() {
            return playlist;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPending() {
            return !started;
        }

        public boolean isRunning() {
            return running;
        }
    }

    /**
     * Saves and loads a list as JSON in the app's private files. Setting state to CANCELLED cancels
     * it; its own steps never move the state out of CANCELLED.
     */
    public static class PlaylistLoader {

        public enum LoaderState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        private static final AtomicReferenceFieldUpdater<PlaylistLoader, LoaderState> STATE =
                AtomicReferenceFieldUpdater.newUpdater(PlaylistLoader.class, LoaderState.class, "state");

        public volatile LoaderState state = LoaderState.PENDING;
        /** Modification time of the opened file, in ms since the epoch. */
        public long lastModified;
        private final Playlist playlist;
        private String json;

        /** A loader for reading. */
        public PlaylistLoader() {
            this(null);
        }

        /** A loader for writing playlist. */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        /** Reads the file's text for read(); returns early, still CANCELLED, once cancelled. */
        public void open(Context context, String filename) throws IOException {
            if (!STATE.compareAndSet(this, LoaderState.PENDING, LoaderState.RUNNING)) {
                return;
            }
            try {
                File file = context.getFileStreamPath(filename);
                Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                lastModified = file.lastModified();
                StringBuilder text = new StringBuilder();
                char[] buffer = new char[4096];
                try {
                    for (int n; !isCancelled() && (n = reader.read(buffer)) != -1; ) {
                        text.append(buffer, 0, n);
                    }
                } finally {
                    reader.close();
                }
                json = text.toString();
            } catch (IOException e) {
                throw failed(e);
            }
        }

        /** The list in the opened file; IOException when it is not a saved list. */
        public Playlist read(Context context) throws IOException {
            try {
                JSONObject object = new JSONObject(json);
                JSONArray array = object.getJSONArray("items");
                List<AudioItem> items = new ArrayList<AudioItem>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    AudioItem audioItem = new AudioItem(item.optString("uri", null),
                            item.optString("title", null), item.optString("description", null),
                            AudioItem.Source.valueOf(item.getString("source")));
                    audioItem.artist = item.optString("artist", null);
                    audioItem.album = item.optString("album", null);
                    audioItem.year = item.optString("year", null);
                    items.add(audioItem);
                }
                Playlist result = new Playlist(items);
                result.id = object.optString("id", null);
                result.name = object.optString("name", null);
                result.description = object.optString("description", null);
                result.sourceType = object.has("sourceType")
                        ? PlaylistSource.valueOf(object.getString("sourceType")) : null;
                result.mediaLibraryType = object.optInt("mediaLibraryType");
                result.fromQueue = object.optBoolean("fromQueue");
                result.ownerName = object.optString("ownerName", null);
                result.folder = object.optString("folder", null);
                result.currentIndex = object.getInt("currentIndex");
                result.shuffleMode = ShuffleMode.valueOf(object.getString("shuffleMode"));
                result.repeatMode = RepeatMode.valueOf(object.getString("repeatMode"));
                STATE.compareAndSet(this, LoaderState.RUNNING, LoaderState.FINISHED);
                return result;
            } catch (JSONException | RuntimeException e) {
                throw failed(e);
            }
        }

        /** Writes the list to a temporary file, then renames it over filename. */
        public void write(Context context, String filename) throws IOException {
            if (!STATE.compareAndSet(this, LoaderState.PENDING, LoaderState.RUNNING)) {
                return;
            }
            try {
                JSONArray items = new JSONArray();
                for (AudioItem item : playlist.items) {
                    items.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("source", item.source.name())
                            .put("artist", item.artist).put("album", item.album).put("year", item.year));
                }
                String text = new JSONObject().put("id", playlist.id).put("name", playlist.name)
                        .put("description", playlist.description)
                        .put("sourceType", playlist.sourceType != null ? playlist.sourceType.name() : null)
                        .put("mediaLibraryType", playlist.mediaLibraryType).put("fromQueue", playlist.fromQueue)
                        .put("ownerName", playlist.ownerName).put("folder", playlist.folder)
                        .put("currentIndex", playlist.currentIndex)
                        .put("shuffleMode", playlist.shuffleMode.name()).put("repeatMode", playlist.repeatMode.name())
                        .put("items", items).toString();
                File file = context.getFileStreamPath(filename);
                File temp = new File(file.getPath() + ".tmp");
                Writer writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8");
                try {
                    writer.write(text);
                } finally {
                    writer.close();
                }
                if (isCancelled()) {
                    temp.delete();
                    return;
                }
                if (!temp.renameTo(file)) {
                    throw new IOException("Cannot rename " + temp + " to " + file);
                }
                STATE.compareAndSet(this, LoaderState.RUNNING, LoaderState.FINISHED);
            } catch (JSONException | IOException | RuntimeException e) {
                throw failed(e);
            }
        }

        private IOException failed(Exception e) {
            STATE.compareAndSet(this, LoaderState.RUNNING, LoaderState.FAILED);
            return e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }
}
