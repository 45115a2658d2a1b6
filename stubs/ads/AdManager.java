// Stand-in for ads.AdManager of the maker's ad framework (not served by any registry): the ad
// service the app talks to. This stand-in shows no ad: no interstitial, no ad rows, no campaign.
// Where an interstitial would be due (every third click on a list row), it has none to show and
// asks the app for its pay popup instead (Listener.onPayPopupRequested), until ads are bought off.
package ads;

import android.util.Log;

import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

public abstract class AdManager {

    /**
     * What the ad service reports to the app.
     */
    public interface Listener {
        void onAppSettings(ParamGestionApp param);

        void onCampaign(Campagne campagne);

        void onConsent(boolean isNeeded);

        void onAdRefreshed(ObjRecyclerViewAbstract obj);

        void onAdFailed(ObjRecyclerViewAbstract adRecyclerView);

        void onAdClosed();

        void onAdShown();

        void onPayPopupRequested();

        void onRatingRequested();

        void onClickNative();
    }

    /**
     * An interstitial would be due on every third row click.
     */
    private static final int CLICKS_PER_INTERSTITIAL = 3;

    protected final Listener listener;
    private int clicks = 0;
    private boolean adsBoughtOff = false;

    protected AdManager(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts the ad service.
     */
    public abstract void init();

    /**
     * Asked after the ads were bought off. No ad is loaded, so there is nothing to reload; the
     * pay popup is no longer asked for.
     */
    public void reload() {
        adsBoughtOff = true;
        Log.i("AdManager", "reload: no ad service, nothing loaded");
    }

    /**
     * Id of the ad last loaded for the lists; empty because none is loaded.
     */
    public String getAdId() {
        return "";
    }

    /**
     * A row was clicked: counts towards the next interstitial.
     */
    public void showInterstitial() {
        countClick();
    }

    /**
     * A row was clicked: counts towards the next interstitial.
     */
    public void onItemClicked() {
        countClick();
    }

    /**
     * On every third click an interstitial is due; there is none, so the pay popup is asked for
     * in its place.
     */
    private void countClick() {
        clicks++;
        if (clicks % CLICKS_PER_INTERSTITIAL != 0 || adsBoughtOff) {
            return;
        }
        Log.i("AdManager", "interstitial due: no ad service, asking for the pay popup");
        listener.onPayPopupRequested();
    }
}
