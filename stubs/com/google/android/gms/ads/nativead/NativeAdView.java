// Stand-in for com.google.android.gms.ads.nativead.NativeAdView (Google Mobile Ads), which no
// registry here serves: the frame that holds a native ad. Layouts can hold it; it shows no ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
