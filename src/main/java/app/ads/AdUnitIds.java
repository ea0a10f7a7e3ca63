package app.ads;

import com.gardatro.acapellaeditor.R;

/**
 * Android string resource ids. The unit ids themselves are read with Context.getString when a
 * request is made.
 */
public final class AdUnitIds {
  // String resource holding the banner ad unit id
  public static final int bannerAdUnitId = R.string.banner_ad_unit_id;

  // String resource holding the interstitial ad unit id
  public static final int interstitialAdUnitId = R.string.in_admob_id;

  // String resource holding the rectangle ad unit id
  public static final int rectAdUnitId = R.string.rect_ad_unit_id;
}
