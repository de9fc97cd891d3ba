package com.bs.mp3player.bean;

import java.io.Serializable;

/**
 * One audio file of the media store; two songs are equal when their ids are.
 */
public class Song implements Serializable {

    private long id;
    private String title;
    private String artist;
    private long albumId;
    // length in ms
    private long duration;
    // file path
    private String path;

    public Song(long id, String title, String artist, long albumId, long duration, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.albumId = albumId;
        this.duration = duration;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
