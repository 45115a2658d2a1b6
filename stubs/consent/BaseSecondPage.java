// Stand-in for consent.BaseSecondPage of the maker's consent framework (not served by any
// registry): the second consent page. This stand-in never asks consent, so the page is never
// shown.
package consent;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import rgpd.BaseRgpdFlow;

public abstract class BaseSecondPage {

    public BaseSecondPage(View rootView, Typeface fontLight, Typeface fontBold, Activity activity, int iconId,
                          String appName, BaseRgpdFlow.RgpdListener rgpdListener, boolean isTablet) {
    }
}
