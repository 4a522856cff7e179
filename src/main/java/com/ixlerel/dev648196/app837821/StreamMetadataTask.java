package com.ixlerel.dev648196.app837821;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads the status of a live stream from its server's status page 7.html (scheme, host and port
 * of the stream's uri). The page's body is the comma list current listeners, stream status, peak
 * listeners, max listeners, unique listeners, bitrate and song title. An unreachable server or a
 * page that does not parse gives {@link StreamMetadata#none()}.
 */
public class StreamMetadataTask extends ActivityTask<String, Void, StreamMetadata> {

    public interface StreamMetadataCallback {
        void postExecute(StreamMetadata metadata);
    }

    /** Stream servers of this kind send the page only to a browser; others get the stream. */
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android)";
    /** Enough for the page; a server that sends the stream instead is not read to its end. */
    private static final int MAX_PAGE_CHARS = 16384;

    private final StreamMetadataCallback callback;

    public StreamMetadataTask(StreamMetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamMetadata doInBackground(String... uris) {
        try {
            return parse(download(new URL(new URL(uris[0]), "/7.html")));
        } catch (IOException e) {
            return StreamMetadata.none();
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        callback.postExecute(metadata);
    }

    private static String download(URL url) throws IOException {
        HttpURLConnection connection = DownloadUtils.openConnection(url);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        try {
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            StringBuilder page = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while (page.length() < MAX_PAGE_CHARS && (count = reader.read(buffer)) != -1) {
                page.append(buffer, 0, count);
            }
            reader.close();
            return page.toString();
        } finally {
            connection.disconnect();
        }
    }

    /** The text inside body when the page is HTML; the song title keeps its own commas. */
    private static StreamMetadata parse(String page) {
        String text = page;
        String lower = page.toLowerCase(Locale.US);
        int body = lower.indexOf("<body");
        if (body >= 0) {
            int start = lower.indexOf('>', body) + 1;
            int end = lower.indexOf("</body", start);
            text = page.substring(start, end >= 0 ? end : page.length());
        }
        String[] values = text.split(",", 7);
        if (values.length < 7) {
            return StreamMetadata.none();
        }
        try {
            StreamMetadata metadata = new StreamMetadata();
            metadata.currentListeners = Integer.parseInt(values[0].trim());
            metadata.status = Integer.parseInt(values[1].trim());
            metadata.peakListeners = Integer.parseInt(values[2].trim());
            metadata.maxListeners = Integer.parseInt(values[3].trim());
            metadata.uniqueListeners = Integer.parseInt(values[4].trim());
            metadata.bitrate = Integer.parseInt(values[5].trim());
            metadata.nowPlaying = values[6].trim();
            return metadata;
        } catch (NumberFormatException e) {
            return StreamMetadata.none();
        }
    }
}
