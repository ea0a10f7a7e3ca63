/*
 * Extends FilterLayer with URI, origin, gradient and selection queries for backgrounds.
 */
package app.blur;

import android.net.Uri;

import filter.FilterLayer;

public interface BackgroundItem extends FilterLayer {

    Uri getUri();

    boolean isFromUri();

    boolean isGradientUri();

    boolean isSelected();
}
