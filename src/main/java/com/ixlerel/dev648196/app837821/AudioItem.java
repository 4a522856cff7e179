package com.ixlerel.dev648196.app837821;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: its uri (an asset name or a URL), title, description and source kind.
 * Passed between screens and services as a Parcelable.
 */
public class AudioItem implements Parcelable {

    /** Where a track comes from; each kind has the track-type word of the playlist resources. */
    public enum Source {
        ASSET("asset"), FILE("file"), STREAM("stream"), PLAYLIST("playlist");

        final String type;

        Source(String type) {
            this.type = type;
        }

        public boolean isLive() {
            return this == STREAM;
        }

        /** The kind a track-type word names; without one, an http(s) uri is a FILE, else an ASSET. */
        static Source of(String type, String uri) {
            for (Source source : values()) {
                if (source.type.equals(type)) {
                    return source;
                }
            }
            return isHttp(uri) ? FILE : ASSET;
        }
    }

    public String title;
    public String artist;
    public String album;
    public String year;
    public String uri;
    public String description;
    public Source source;

    public AudioItem(String uri, String title, String description, Source source) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.source = source;
    }

    static boolean isHttp(String uri) {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /** A blank item that is the same as no track of a list. */
    public static AudioItem empty() {
        return new AudioItem("", "", "", Source.ASSET);
    }

    public static boolean sameItem(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    /** The same track: same uri and title. */
    public boolean isSameAs(AudioItem other) {
        return other != null && TextUtils.equals(uri, other.uri) && TextUtils.equals(title, other.title);
    }

    public boolean hasUri() {
        return uri != null && uri.length() > 0;
    }

    /** The asset path of a bundled track: under folder when one is set. */
    public String getAssetPath(String folder) {
        return TextUtils.isEmpty(folder) ? uri : folder + "/" + uri;
    }

    public boolean isAsset() {
        return source == Source.ASSET;
    }

    /** A remote file, which the cache can download. */
    public boolean isDownloadable() {
        return source == Source.FILE && isHttp(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(source.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    Source.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
