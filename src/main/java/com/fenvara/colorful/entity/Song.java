package com.fenvara.colorful.entity;

/**
 * A song on the phone; isPlaying marks the one the music tab plays.
 */
public class Song {
    private final String name;
    private final String singer;
    private final int duration;
    private final String path;
    public boolean isPlaying;

    public Song(String name, String singer, int duration, String path) {
        this.name = name;
        this.singer = singer;
        this.duration = duration;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    //毫秒
    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
