// Stand-in for manager.BaseLoadingBlock of the maker's ad framework (not served by any registry):
// the loading screen shown while the ad service fetches its settings. This stand-in fetches
// nothing, so the block is ended as soon as its views are bound.
package manager;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

public abstract class BaseLoadingBlock {

    /**
     * Told when the loading block has ended.
     */
    public interface LoadingBlockListener {
        void onLoadingEnded();
    }

    protected View rootView;
    protected TextView loadingValueText;
    protected View buttonLayout;
    private final LoadingBlockListener loadingBlockListener;

    /**
     * The fonts, settings and tablet flag serve the loading texts, which this stand-in never
     * shows.
     */
    public BaseLoadingBlock(View rootView, Typeface fontLight, Typeface fontBold, ParamGestionApp paramGestionApp,
                            boolean tablet, LoadingBlockListener loadingBlockListener) {
        this.rootView = rootView;
        this.loadingBlockListener = loadingBlockListener;
    }

    public abstract View getBlockMiddleId();

    /**
     * Finds loadingValueText and buttonLayout in rootView.
     */
    public abstract void bindViews();

    /**
     * Hides the block and tells its listener.
     */
    public void end() {
        rootView.setVisibility(View.GONE);
        loadingBlockListener.onLoadingEnded();
    }
}
