/*
 * Fixed pair of a playlist's name and id, read through getters; Serializable, so it can be passed
 * in a Bundle.
 */
package com.bs.mp3player.bean;

import java.io.Serializable;

/**
 * A user playlist stored by PlaylistManager.
 */
public class Playlist implements Serializable {

    private String name;
    private long id;

    public Playlist(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }
}
