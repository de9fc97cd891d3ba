package com.bs.mp3player.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of songs (a genre, or an artist).
 */
public class Genres implements Serializable {

    private String name;
    private List<Song> songs;

    public Genres(String name, List<Song> songs) {
        this.name = name;
        this.songs = songs;
    }

    public String getName() {
        return name;
    }

    public List<Song> getSongs() {
        return songs;
    }
}
