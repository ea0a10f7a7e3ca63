package com.giphy.sdk.ui.themes;

/**
 * Stand-in for the Giphy SDK dialog theme (GPHTheme): the one theme the app asks for.
 */
public enum GPHTheme {
    Dark
}
