// Stand-in for helper.InAppBilling, the app's wrapper of the store's in-app billing service
// (Google Play Billing, not served by any registry). It connects at once and reports ready; a
// purchase launched from the app is answered unpaid. Only a test's own call to
// completePurchaseForTest() completes a purchase.
package helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InAppBilling {

    public interface Listener {
        void onBillingReady();

        void onAdsRemoved();
    }

    public Listener listener;

    /**
     * onBillingReady is reported once, posted to the main looper, so it never runs inside this
     * constructor.
     */
    public InAppBilling(Activity activity, Listener listener, String billingKey) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InAppBilling.this.listener.onBillingReady();
            }
        });
    }

    /**
     * No store is reached, so the purchase is not paid: nothing happens and onAdsRemoved is not
     * reported.
     */
    public void launchPurchase() {
        Log.i("DEBUG_MY_INAPP", "launchPurchase: no billing service, purchase not paid");
    }

    /**
     * The only way to complete a purchase, for a test's own call (the stand-in of a paid store
     * answer): reports onAdsRemoved. Nothing in the app calls it.
     */
    public void completePurchaseForTest() {
        listener.onAdsRemoved();
    }
}
