// Stand-in for com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp (the maker's
// "gestionapp" library, not served by any registry): the settings the ad service hands to the app.
// This stand-in loads no remote settings, so it carries none.
package com.ravencorp.ravenesslibrary.gestionapp.objet;

public class ParamGestionApp {
}
