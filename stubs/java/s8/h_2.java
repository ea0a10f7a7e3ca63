package s8;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner view (AdView), under the name the app's callers use.
 * A plain View of the ad size that loads nothing: each load request is answered at once with
 * "no fill" through the listener the caller set. a() destroys it.
 */
public class h_2 extends View {
    private String adUnitId;
    private f_2 adSize;
    private b_2 adListener;

    public h_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(f_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(b_2 adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad: there is none to be had, so the listener is told "no fill". */
    public void b(e_2 adRequest) {
        if (adListener != null) {
            adListener.o(new k_2(k_2.NO_FILL, "No fill for " + adUnitId));
        }
    }

    /** Destroys the view: no listener is told anything after this. */
    public void a() {
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
                resolveSize((int) (adSize.height * density), heightMeasureSpec));
    }
}
