// Stand-in for rgpd.BaseRgpdFlow of the maker's consent framework (not served by any registry):
// the consent (RGPD / GDPR) pages of an app. This stand-in never asks consent, so the flow is
// never started and its fields stay unset.
package rgpd;

import android.app.Activity;

import consent.BaseFirstPage;
import consent.BaseSecondPage;
import helper.AppTheme;

public abstract class BaseRgpdFlow {

    /**
     * Told of the user's answers on the consent pages.
     */
    public interface RgpdListener {
    }

    /**
     * Told by the consent flow of the ad service's side of consent.
     */
    public interface AdManagerListener {
    }

    protected Activity activity;
    protected AppTheme theme;
    protected RgpdListener rgpdListener;

    public BaseRgpdFlow(String key) {
    }

    protected RgpdBlock createBlock(String packageName) {
        return new RgpdBlock();
    }

    public abstract String getAppName();

    public abstract BaseFirstPage createRgpdPage1();

    public abstract BaseSecondPage createRgpdPage2(boolean isTablet);

    public abstract int getMainAdId();

    public abstract int getAdContainerId();

    public abstract int getAdViewId();
}
