package fun.fenralio.objet;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

/**
 * A category as the API returns it; fields the JSON leaves out keep these defaults.
 */
public class Categorie extends ObjRecyclerView {
    public String id = "";
    public String libelle = "";
    // Number of podcasts in this category, as text for TextView.setText.
    public String ttPodcasts = "0";

    /**
     * The label, so TextUtils.join renders a list of categories as "News, Tech".
     */
    @Override
    public String toString() {
        return libelle;
    }
}
