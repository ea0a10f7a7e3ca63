package d6;

/**
 * Stand-in for the Giphy SDK content types (GPHContentType), under the name the app's callers use.
 */
public enum d_2 {
    recents, emoji, sticker, text, gif
}
