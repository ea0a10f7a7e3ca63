/*
 * Abstract base with no members, fixing TypedBase's type parameter to AnalyticsItem.
 */
package app.base;

import app.core.TypedBase;

public abstract class AnalyticsBase extends TypedBase<AnalyticsItem> {
}
