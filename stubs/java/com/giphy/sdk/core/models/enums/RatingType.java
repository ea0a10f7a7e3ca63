package com.giphy.sdk.core.models.enums;

/**
 * Stand-in for the Giphy SDK content rating (RatingType): the one rating the app asks for.
 */
public enum RatingType {
    g
}
