/*
 * Binds the loading screen's views for the base loading block. Both methods search rootView: one
 * returns the middle block, the other fills the loadingValueText and buttonLayout fields.
 */
package app.promo;

import android.graphics.Typeface;
import android.view.View;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import fun.fenralio.bih.R;

import manager.BaseLoadingBlock;

public class LoadingBlock extends BaseLoadingBlock {


    public LoadingBlock(View blockView, Typeface fontLight, Typeface fontBold, ParamGestionApp paramGestionApp, boolean tablet, LoadingBlockListener loadingBlockListener) {
        super(blockView, fontLight, fontBold, paramGestionApp, tablet, loadingBlockListener);
    }

    @Override
    public View getBlockMiddleId() {
        // The view is looked up again on each call, not cached.
        return rootView.findViewById(R.id.ll_block_middle);
    }

    @Override
    public void bindViews() {
        // findViewById returns null when an id is not in rootView, so both fields stay null if the
        // layout lacks these ids.
        loadingValueText = rootView.findViewById(R.id.tv_loading_value);
        buttonLayout = rootView.findViewById(R.id.ll_button);
    }
}
