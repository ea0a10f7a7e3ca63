package app.ads;

/**
 * Android string resource ids. The unit ids themselves are read with Context.getString when a
 * request is made.
 */
public final class AdUnitIds {
  // String resource holding the banner ad unit id
  public static final int bannerAdUnitId = 2131755046;

  // String resource holding the interstitial ad unit id (R.string.in_admob_id)
  public static final int interstitialAdUnitId = 2131755196;

  // String resource holding the rectangle ad unit id
  public static final int rectAdUnitId = 2131755371;
}
