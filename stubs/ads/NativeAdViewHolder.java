// Stand-in for ads.NativeAdViewHolder of the maker's ad framework (not served by any registry):
// the holder of the maker's own native ad row (a link to another app). This stand-in has no ad
// to show.
package ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import helper.AppTheme;
import util.AdLinkProvider;

public abstract class NativeAdViewHolder extends AdViewHolder {

    /**
     * media is always null in the app's calls.
     */
    public NativeAdViewHolder(Activity activity, View cellView, AdLinkProvider adLinkProvider, ImageView icon, View media,
                              TextView title, TextView description, TextView sponsored, View callToAction,
                              RelativeLayout rlView, RelativeLayout rlImage) {
        super(cellView);
    }

    /**
     * Fills the row with the ad for this position. There is no ad service, so nothing is shown.
     */
    public void load(int position, AppTheme appTheme) {
        Log.i("NativeAdViewHolder", "load " + position + ": no ad service, nothing shown");
    }

    public abstract String getAppName();

    public abstract int getIconResId();
}
