package com.ixlerel.dev648196.app837821;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads a URL into a file with an HTTP GET, telling a listener the progress.
 */
public class DownloadUtils {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Told the size, then the bytes written after every chunk and once at the end.
     */
    public interface DownloadListener {
        /**
         * Returns true to cancel the download.
         */
        boolean onProgress(long currentBytes);

        /**
         * The content length, or -1 when the server gives none.
         */
        void setTotalBytes(long bytes);

        int getChunkSize();
    }

    /**
     * A connection to url that gives up after 15 s without an answer or data.
     */
    static HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    /**
     * Sends acceptHeader, when given, as the Accept header. An answer other than 2xx, or one
     * whose content type is among unacceptableMimeTypes, is refused with an IOException that says
     * why. A cancelled or failed download leaves no file behind.
     */
    public static void download(String url, File outFile, String acceptHeader, Collection<String> unacceptableMimeTypes, DownloadListener listener) throws IOException {
        HttpURLConnection connection = null;
        boolean complete = false;
        try {
            connection = openConnection(new URL(url));
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("The server answered " + code + " " + connection.getResponseMessage() + " for " + url);
            }
            String contentType = connection.getContentType();
            String mimeType = contentType != null ? contentType.split(";")[0].trim() : "";
            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(mimeType)) {
                throw new IOException("The server sent " + mimeType + ", not a track, for " + url);
            }
            listener.setTotalBytes(connection.getContentLength());
            int chunkSize = listener.getChunkSize();
            outFile.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(outFile);
            try {
                byte[] buffer = new byte[8192];
                long bytes = 0;
                long nextProgress = chunkSize;
                boolean cancelled = false;
                int read;
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    bytes += read;
                    if (bytes >= nextProgress) {
                        nextProgress = bytes + chunkSize;
                        cancelled = listener.onProgress(bytes);
                    }
                }
                complete = !cancelled && !listener.onProgress(bytes);
            } finally {
                out.close();
                in.close();
            }
        } catch (RuntimeException e) {
            throw new IOException(e.toString(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (!complete) {
                outFile.delete();
            }
        }
    }
}
