package com.bs.mp3player.bean;

import java.io.Serializable;

/**
 * A folder holding songs: its last path segment and its full path.
 */
public class Folder implements Serializable {

    private String name;
    private String path;

    public Folder(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
