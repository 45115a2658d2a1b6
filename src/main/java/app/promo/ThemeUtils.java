package app.promo;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import helper.AppTheme;

/**
 * Puts the app's fonts on a view tree. Views added later (list cells) are not reached, so
 * adapters apply the theme to their own cells.
 */
public class ThemeUtils {

    /**
     * Walks the view and all its descendants. Every TextView (buttons and edit fields included)
     * gets the regular font, or the bold font when its text is bold. Running it twice on the same
     * tree gives the same result.
     */
    public static void apply(View view, AppTheme theme) {
        // A null view or theme leaves the tree as it is.
        if (view == null || theme == null) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            // A view already holding the bold font counts as bold even if that Typeface does not
            // report bold. This is what keeps a second run from turning it regular.
            boolean bold = current != null && (current == theme.getFontBold() || current.isBold());
            textView.setTypeface(bold ? theme.getFontBold() : theme.getTypeface());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recursion reaches nested groups at any depth.
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), theme);
            }
        }
    }
}
