package app.base;

/**
 * The item type of AnalyticsBase; it declares no members.
 */
public final class AnalyticsItem {
}
