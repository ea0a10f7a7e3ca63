package h6;

/**
 * Stand-in for the Giphy SDK dialog theme (GPHTheme), under the name the app's callers use.
 */
public enum c_2 {
    Dark
}
