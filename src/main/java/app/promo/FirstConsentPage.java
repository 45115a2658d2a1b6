/*
 * Builds the first consent page by passing its root view, fonts, activity, icon id, app name and
 * listener unchanged to BaseFirstPage, with no behavior of its own.
 */
package app.promo;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import consent.BaseFirstPage;
import rgpd.BaseRgpdFlow;

/**
 * The app's first consent page (include_block_rgpd_page_1).
 */
public class FirstConsentPage extends BaseFirstPage {

    public FirstConsentPage(View rootView, Typeface fontLight, Typeface fontBold, Activity activity, int iconId, String appName, BaseRgpdFlow.RgpdListener rgpdListener) {
        super(rootView, fontLight, fontBold, activity, iconId, appName, rgpdListener);
    }
}
