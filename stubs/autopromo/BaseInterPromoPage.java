// Stand-in for autopromo.BaseInterPromoPage of the maker's self-promotion framework (not served
// by any registry): the full-screen page of a promotion campaign. This stand-in runs no campaign,
// so the page is never shown; the subclass names its layout and view ids.
package autopromo;

import android.content.Context;

import com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne;

import helper.AppTheme;

public abstract class BaseInterPromoPage {
    protected Campagne campagne;

    public BaseInterPromoPage(Campagne campagne, Context context, AppTheme appTheme) {
        this.campagne = campagne;
    }

    public abstract int getLayoutId();

    public abstract int getCloseButtonId();

    public abstract int getContentId();

    public abstract int getCtaId();

    public abstract int getProgressId();

    public abstract int getCtaLabelId();

    public abstract int getStar1Id();

    public abstract int getStar2Id();

    public abstract int getStar3Id();

    public abstract int getStar4Id();

    public abstract int getStar5Id();

    public abstract int getLogoId();

    public abstract int getHalfStarIcon();

    public abstract int getStarIcon();

    public abstract int getMessageId();

    public abstract int getSubtitleId();

    public abstract int getNoteId();

    public abstract int getDescriptionTitleId();

    public abstract int getTitleId();
}
