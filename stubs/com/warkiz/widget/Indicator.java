// Stand-in for com.warkiz.widget.Indicator of IndicatorSeekBar 1.x (not served by any registry
// here): the bubble above the thumb of an IndicatorSeekBar. This one keeps the view it is given.
package com.warkiz.widget;

import android.view.View;

public class Indicator {
    private View contentView;

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }
}
