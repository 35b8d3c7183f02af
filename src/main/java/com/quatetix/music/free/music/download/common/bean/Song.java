/*
 * Carries one song's fields between components and across Parcels: the Parcel constructor reads
 * the nine fields in exactly the order writeToParcel writes them. Several getters and setters are
 * aliases over one field, so pairs such as getName and getTitle, or setPath and setUrl, always
 * agree. equals and hashCode use id alone, so collections treat two Songs with the same id as one
 * entry.
 */
package com.quatetix.music.free.music.download.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song, online or local. Callers read one field by several names; equal by id.
 */
public class Song implements Parcelable {
    private String id;
    private String title;
    private String artist;
    private String cover;
    private String url;
    private String lrc;
    private String state;
    private String album;
    private int order;

    public Song() {
    }

    /**
     * Must read the same types in the same order writeToParcel writes them; a field added at a
     * different position in one of the two shifts every later read.
     */
    protected Song(Parcel in) {
        id = in.readString();
        title = in.readString();
        artist = in.readString();
        cover = in.readString();
        url = in.readString();
        lrc = in.readString();
        state = in.readString();
        album = in.readString();
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(cover);
        dest.writeString(url);
        dest.writeString(lrc);
        dest.writeString(state);
        dest.writeString(album);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * getId and getMusicId, and both setters below, share the id field, which is also the only
     * field equals compares.
     */
    public String getId() { return id; }
    public String getMusicId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setMusicId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public String getName() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getArtist() { return artist; }
    public String getSinger() { return artist; }
    public String getSubtitle() { return artist; }
    public void setSinger(String artist) { this.artist = artist; }

    public String getCover() { return cover; }
    public String getCoverUrl() { return cover; }
    public void setCover(String cover) { this.cover = cover; }

    public String getUrl() { return url; }
    public String getPath() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setPath(String url) { this.url = url; }

    public String getLrc() { return lrc; }
    public void setLrc(String lrc) { this.lrc = lrc; }

    /**
     * The state field is reachable only through these download-state names.
     */
    public String getDownloadState() { return state; }
    public void setDownloadState(String state) { this.state = state; }

    public String getAlbum() { return album; }
    public void setAlbum(String album) { this.album = album; }

    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Song)) return false;
        // Two songs with null ids are equal; otherwise ids compare by string value, so a Song
        // rebuilt by createFromParcel equals the one it was written from although it is a
        // different object.
        return id == null ? ((Song) o).id == null : id.equals(((Song) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: every id-less Song hashes to 0, so all of them land in the same bucket.
        return id == null ? 0 : id.hashCode();
    }
}
