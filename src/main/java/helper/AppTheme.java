package helper;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The app's three fonts, read once from the assets folder (fonts/regular.ttf, light.ttf,
 * bold.ttf). GestionActivity keeps one instance and hands it to every screen and adapter.
 */
public class AppTheme {

    /**
     * Package-private. Screens read the fonts through the getters.
     */
    Typeface typeface;
    Typeface fontLight;
    Typeface fontBold;

    public AppTheme(AssetManager assetManager) {
        // Each file must be in the assets folder: Typeface.createFromAsset throws a
        // RuntimeException when one is missing, so the constructor fails.
        typeface = Typeface.createFromAsset(assetManager, "fonts/regular.ttf");
        fontLight = Typeface.createFromAsset(assetManager, "fonts/light.ttf");
        fontBold = Typeface.createFromAsset(assetManager, "fonts/bold.ttf");
    }

    /**
     * The regular font, used for every ordinary text.
     */
    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * The light and bold variants, loaded once in the constructor and shared.
     */
    public Typeface getFontLight() {
        return fontLight;
    }

    public Typeface getFontBold() {
        return fontBold;
    }
}
