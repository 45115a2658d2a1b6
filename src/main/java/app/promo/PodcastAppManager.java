/*
 * Configures the shared app manager for this app. The constructor forwards its arguments, adds a
 * fixed privacy policy address and ad publisher id, and passes null as the last argument. The
 * overrides give the base class the app name and icon, plus factories it calls for the consent
 * flow, the loading block and each campaign's interstitial page.
 */
package app.promo;

import android.app.Activity;
import android.app.Application;

import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import fun.fenralio.bih.R;

import autopromo.BaseInterPromoPage;
import helper.AppTheme;
import core.AutoPromoDisplayer;
import manager.BaseAppManager;
import manager.BaseLoadingBlock;
import rgpd.BaseRgpdFlow;

public class PodcastAppManager extends BaseAppManager {

    public PodcastAppManager(Application application, Activity activity, String sheetId, boolean usePopupDialogDesign, String jsonParams, AutoPromoDisplayer autoPromoDisplayer, AppTheme appTheme, BaseAppManager.Listener listener, BaseRgpdFlow.AdManagerListener adManagerListener) {
        super(
                application,
                activity,
                sheetId,
                usePopupDialogDesign,
                jsonParams,
                autoPromoDisplayer,
                appTheme,
                listener,
                adManagerListener,
                "https://privacy.example/privacypolicy",
                "pub-XXXXXXXXXXXXXXXX",
                null);
    }

    @Override
    public String getAppName() {
        // The name comes from string resources through the activity, so it follows the device
        // locale.
        return activity.getString(R.string.app_name);
    }

    @Override
    public int getIconId() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public BaseRgpdFlow createRgpdFlow() {
        // A new consent flow object is created on each call.
        return new RgpdConsentPages();
    }

    @Override
    public BaseLoadingBlock createLoadingBlock(ParamGestionApp paramGestionApp, boolean missingInternet, BaseLoadingBlock.LoadingBlockListener blockListener) {
        // The loading block is built on the view found under include_page_loading in the activity.
        // That lookup returns null until the activity's content view containing that id is set.
        // Fonts come from the shared appTheme.
        return new LoadingBlock(activity.findViewById(R.id.include_page_loading), appTheme.getFontLight(),
                appTheme.getFontBold(), paramGestionApp, missingInternet, blockListener);
    }

    @Override
    public int getUpdateBlockId() {
        return R.id.include_block_page_update_app;
    }

    @Override
    public void onConsentChanged(boolean b) {
    }

    @Override
    public BaseInterPromoPage createPromoPage(Campagne campagne) {
        // Each campaign gets its own page, built with the activity as Context and the same
        // appTheme as the rest of the manager.
        return new InterPromoPage(campagne, activity, appTheme);
    }
}
