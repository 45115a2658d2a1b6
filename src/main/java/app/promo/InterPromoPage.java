/*
 * Supplies the layout, view ids and star drawables that the base interstitial promo page uses to
 * show one campaign. The only decision here is the layout: a popup design or a full-page design,
 * chosen from a flag on the campaign. Every other getter returns a fixed id, whichever layout is
 * chosen.
 */
package app.promo;

import android.content.Context;

import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;

import fun.fenralio.bih.R;

import autopromo.BaseInterPromoPage;
import helper.AppTheme;

public class InterPromoPage extends BaseInterPromoPage {

    /**
     * Package-private, so it is built only from inside app.promo;
     * PodcastAppManager.createPromoPage does this and passes its activity as the Context.
     */
    InterPromoPage(Campagne campagne, Context context, AppTheme appTheme) {
        super(campagne, context, appTheme);
    }

    @Override
    public int getLayoutId() {
        // When campaign.interDesignPopup is true the popup layout is used, otherwise the full-page
        // layout. The id getters below do not vary with this choice, so each id is looked up in
        // whichever layout is returned here.
        if (campagne.interDesignPopup) {
            return R.layout.layer_auto_promo_inter_popup;
        }
        return R.layout.layer_auto_promo_inter;
    }

    @Override
    public int getCloseButtonId() {
        return R.id.bt_close;
    }

    @Override
    public int getContentId() {
        return R.id.rl_content;
    }

    @Override
    public int getCtaId() {
        return R.id.tv_cta;
    }

    @Override
    public int getProgressId() {
        return R.id.circular_progress_indicator;
    }

    @Override
    public int getCtaLabelId() {
        return R.id.tv_cta;
    }

    @Override
    public int getStar1Id() {
        return R.id.iv_etoile1;
    }

    @Override
    public int getStar2Id() {
        return R.id.iv_etoile2;
    }

    @Override
    public int getStar3Id() {
        return R.id.iv_etoile3;
    }

    @Override
    public int getStar4Id() {
        return R.id.iv_etoile4;
    }

    @Override
    public int getStar5Id() {
        return R.id.iv_etoile5;
    }

    @Override
    public int getLogoId() {
        return R.id.iv_logo;
    }

    /**
     * This and getStarIcon return mipmap drawables, not view ids. They supply the full and half
     * star images for the five star views.
     */
    @Override
    public int getHalfStarIcon() {
        return R.mipmap.star_half;
    }

    @Override
    public int getStarIcon() {
        return R.mipmap.star;
    }

    @Override
    public int getMessageId() {
        return R.id.tv_message;
    }

    @Override
    public int getSubtitleId() {
        return R.id.tv_sous_titre;
    }

    @Override
    public int getNoteId() {
        return R.id.tv_note;
    }

    @Override
    public int getDescriptionTitleId() {
        return R.id.tv_titre_description;
    }

    @Override
    public int getTitleId() {
        return R.id.tv_titre;
    }
}
