// Stand-in for com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView (the maker's
// "gestionapp" library, not served by any registry): the base of every row object of the lists.
// It has no instance fields, so the model classes that extend it keep their own JSON shape.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

public class ObjRecyclerView {

    /**
     * True for an ad row. The app's own objects are never ads.
     */
    public boolean isAd() {
        return false;
    }
}
