/*
 * Builds the second consent page by passing every argument unchanged to BaseSecondPage, adding no
 * fields or behavior of its own.
 */
package app.promo;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import consent.BaseSecondPage;
import rgpd.BaseRgpdFlow;

/**
 * The app's second consent page (include_block_rgpd_page_2).
 */
public class SecondConsentPage extends BaseSecondPage {

    /**
     * isTablet goes straight to the base class; this class never reads it.
     */
    public SecondConsentPage(View rootView, Typeface fontLight, Typeface fontBold, Activity activity, int iconId, String appName, BaseRgpdFlow.RgpdListener rgpdListener, boolean isTablet) {
        super(rootView, fontLight, fontBold, activity, iconId, appName, rgpdListener, isTablet);
    }
}
