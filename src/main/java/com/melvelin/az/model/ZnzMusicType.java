package com.melvelin.az.model;

/**
 * A music category tab; type matches ZnzMusic.type (4 opens the music-app chooser instead).
 */
public class ZnzMusicType {
    int type;
    String name;

    public ZnzMusicType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
