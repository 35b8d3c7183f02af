/*
 * Carries one video's metadata across Parcels and between the player components: the Parcel
 * constructor reads eight strings and one long in the order writeToParcel writes them. Some
 * accessors are aliases over one field, such as getVideoId and getId, getCoverUrl and getCover,
 * getSubtitle and getAuthor, while setMusicId and setPic are the only setters for id and cover.
 * Identity, in equals and hashCode, is the id alone.
 */
package com.quatetix.music.free.music.download.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video, online or a local file. Callers read one field by several names; equal by id.
 */
public class Video implements Parcelable {
    private String id;
    private String title;
    private String author;
    private String description;
    private String cover;
    private String path;
    private String size;
    private long duration;
    private String date;

    public Video() {
    }

    /**
     * Order and types must mirror writeToParcel: duration is the eighth value, read with readLong
     * between size and date, and a mismatch shifts every later read.
     */
    protected Video(Parcel in) {
        id = in.readString();
        title = in.readString();
        author = in.readString();
        description = in.readString();
        cover = in.readString();
        path = in.readString();
        size = in.readString();
        duration = in.readLong();
        date = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(description);
        dest.writeString(cover);
        dest.writeString(path);
        dest.writeString(size);
        dest.writeLong(duration);
        dest.writeString(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public String getId() { return id; }
    public String getVideoId() { return id; }
    /**
     * Sets the id that getId, getVideoId, equals and hashCode all use.
     */
    public void setMusicId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getAuthor() { return author; }
    public String getSubtitle() { return author; }
    public void setAuthor(String author) { this.author = author; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getCover() { return cover; }
    public String getCoverUrl() { return cover; }
    public void setPic(String cover) { this.cover = cover; }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    /**
     * size and date are held as strings, so nothing in this class parses or checks them.
     */
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }

    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Video)) return false;
        // Null matches only null, otherwise ids compare by value, so List.remove on a Video drops
        // the first entry with the same id even if its other fields differ.
        return id == null ? ((Video) o).id == null : id.equals(((Video) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
