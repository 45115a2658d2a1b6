// Stand-in for ads.AdMobViewHolder of the maker's ad framework (not served by any registry): the
// holder of an AdMob native ad row. This stand-in has no ad to show.
package ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;

import helper.AppTheme;

public class AdMobViewHolder extends AdViewHolder {

    /**
     * media is always null in the app's calls.
     */
    public AdMobViewHolder(Activity activity, View cellView, ImageView icon, TextView title, TextView description,
                           TextView sponsored, View callToAction, View media, NativeAdView adView) {
        super(cellView);
    }

    /**
     * Fills the row with the ad for this position. There is no ad service, so nothing is shown.
     */
    public void load(int position, AppTheme appTheme) {
        Log.i("AdMobViewHolder", "load " + position + ": no ad service, nothing shown");
    }
}
