// Stand-in for com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet.Campagne (the maker's
// "gestionapp" library, not served by any registry): a self-promotion campaign. This stand-in
// runs no campaign.
package com.ravencorp.ravenesslibrary.gestionapp.autopromo.objet;

public class Campagne {
    /**
     * True when the campaign is shown as a popup rather than full screen.
     */
    public boolean interDesignPopup;
}
