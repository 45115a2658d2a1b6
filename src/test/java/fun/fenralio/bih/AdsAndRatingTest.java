/*
 * Drives the pay popup and the rating dialog through their yes button, then checks what the app
 * saved to local storage and which activity it started. The flags are read back by parsing the
 * storage each time, so a check sees what was written.
 */
package fun.fenralio.bih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import data.LocalStorage;
import data.Store;
import helper.InAppBilling;

public class AdsAndRatingTest extends AppTestCase {

    private Store stored() {
        return Store.parse(new LocalStorage(activity).read());
    }

    /**
     * Runs the opener, clicks yes on the dialog it just showed, and requires that the click closes
     * it.
     */
    private void clickYes(Runnable open) {
        open.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rating_button_yes).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payPopupLaunchesAnUnpaidPurchaseAndRatingOpensTheStore() throws Exception {
        launch();
        boolean[] launched = {false};
        // Keeps the activity's own purchase listener so that completing the purchase still reaches
        // the app; the subclass only records that launchPurchase was called.
        activity.inAppBilling = new InAppBilling(activity, activity.inAppBilling.listener, "") {
            @Override
            public void launchPurchase() {
                launched[0] = true;
                super.launchPurchase();
            }
        };
        clickYes(activity::showPayPopup);
        assertTrue(launched[0]);
        // Ads stay until the purchase completes, not when it is launched.
        assertFalse(stored().adsRemoved);
        activity.inAppBilling.completePurchaseForTest();
        assertTrue(stored().adsRemoved);

        clickYes(activity::showRatingDialog);
        assertTrue(stored().rated);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=fun.fenralio.bih", market.getDataString());
    }
}
