// Stand-in for com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract (the
// maker's "gestionapp" library, not served by any registry): the ad object that the ad service
// reports through AdManager.Listener.onAdRefreshed / onAdFailed. This stand-in makes none.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

public abstract class ObjRecyclerViewAbstract {
}
