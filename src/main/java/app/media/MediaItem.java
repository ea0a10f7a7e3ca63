/*
 * Marks a media item as a FilterLayer and adds no members of its own.
 */
package app.media;

import filter.FilterLayer;

public interface MediaItem extends FilterLayer {
}
