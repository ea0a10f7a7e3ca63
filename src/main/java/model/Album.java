package model;

import java.util.ArrayList;
import java.util.List;

import media.MediaItem;

/**
 * A folder of the gallery and the pictures or videos in it, newest first.
 */
public class Album {

    private final String name;
    private final List<MediaItem> media = new ArrayList<>();

    public Album(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMediaCount() {
        return media.size();
    }

    public MediaItem getMedia(int index) {
        return media.get(index);
    }

    public void add(MediaItem item) {
        media.add(item);
    }
}
