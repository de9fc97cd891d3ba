/*
 * Plain holder of one album's values, set once by the constructor and read through getters; being
 * Serializable, it can travel in a Bundle, as BaseFragment.withArg stores arguments.
 */
package com.bs.mp3player.bean;

import java.io.Serializable;

/**
 * An album: its media store id, title, first artist and number of songs.
 */
public class Album implements Serializable {

    private long id;
    private String title;
    private String artist;
    private int songCount;

    /**
     * Values are stored as given with no checks, so a null title or artist stays null for every
     * reader.
     */
    public Album(long id, String title, String artist, int songCount) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.songCount = songCount;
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

    public int getSongCount() {
        return songCount;
    }
}
