// Stand-in for manager.BaseAppManager of the maker's ad framework (not served by any registry):
// the app's ad, consent and self-promotion manager. This stand-in loads no remote settings, asks
// no consent, shows no ad and runs no campaign: init() runs the app's loading block once, ends
// it, and reports default settings with no consent needed.
package manager;

import android.app.Activity;
import android.app.Application;

import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import ads.AdManager;
import autopromo.BaseInterPromoPage;
import core.AutoPromoDisplayer;
import helper.AppTheme;
import rgpd.BaseRgpdFlow;

public abstract class BaseAppManager extends AdManager {
    protected Activity activity;
    protected AppTheme appTheme;
    private BaseLoadingBlock loadingBlock = null;

    /**
     * Only activity, appTheme and listener are used: the other arguments configure the remote
     * settings, consent, promotion and ad accounts, none of which this stand-in has.
     */
    public BaseAppManager(Application application, Activity activity, String sheetId, boolean usePopupDialogDesign,
                          String jsonParams, AutoPromoDisplayer autoPromoDisplayer, AppTheme appTheme,
                          AdManager.Listener listener, BaseRgpdFlow.AdManagerListener adManagerListener,
                          String privacyPolicyUrl, String publisherId, String testDeviceId) {
        super(listener);
        this.activity = activity;
        this.appTheme = appTheme;
    }

    public abstract String getAppName();

    public abstract int getIconId();

    public abstract BaseRgpdFlow createRgpdFlow();

    public abstract BaseLoadingBlock createLoadingBlock(ParamGestionApp paramGestionApp, boolean missingInternet,
                                                        BaseLoadingBlock.LoadingBlockListener loadingBlockListener);

    public abstract int getUpdateBlockId();

    public abstract void onConsentChanged(boolean consent);

    public abstract BaseInterPromoPage createPromoPage(Campagne campagne);

    /**
     * Runs once: a second call does nothing.
     */
    @Override
    public void init() {
        if (loadingBlock != null) {
            return;
        }
        final ParamGestionApp paramGestionApp = new ParamGestionApp();
        loadingBlock = createLoadingBlock(paramGestionApp, false, new BaseLoadingBlock.LoadingBlockListener() {
            @Override
            public void onLoadingEnded() {
                listener.onAppSettings(paramGestionApp);
                listener.onConsent(false);
            }
        });
        loadingBlock.bindViews();
        loadingBlock.end();
    }
}
