// Stand-in for util.AdLinkProvider of the maker's ad framework (not served by any registry): it
// builds the link of a native ad for a user from the ad server's url. This stand-in shows no ad,
// so no link is ever asked of it.
package util;

import android.app.Activity;

public class AdLinkProvider {

    public AdLinkProvider(Activity activity, String userId, String url) {
    }
}
