package com.giphy.sdk.ui;

/**
 * Stand-in for the Giphy SDK content types (GPHContentType): the ones the app asks for.
 */
public enum GPHContentType {
    recents, emoji, sticker, text, gif
}
