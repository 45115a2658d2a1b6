// Stand-in for consent.BaseFirstPage of the maker's consent framework (not served by any
// registry): the first consent page. This stand-in never asks consent, so the page is never
// shown.
package consent;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import rgpd.BaseRgpdFlow;

public abstract class BaseFirstPage {

    public BaseFirstPage(View rootView, Typeface fontLight, Typeface fontBold, Activity activity, int iconId,
                         String appName, BaseRgpdFlow.RgpdListener rgpdListener) {
    }
}
