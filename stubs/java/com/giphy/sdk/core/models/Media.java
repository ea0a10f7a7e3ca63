package com.giphy.sdk.core.models;

/**
 * Stand-in for the Giphy SDK media item (Media): a GIF's id and its renditions.
 */
public class Media {
    private final String id;
    private final Images images;

    public Media(String id, Images images) {
        this.id = id;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public Images getImages() {
        return images;
    }
}
