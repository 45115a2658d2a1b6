package fun.fenralio.objet;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A podcast as the API returns it, with the per-user fields filled for the requesting user.
 */
public class Podcast extends ObjRecyclerView {
    public String id = "";
    public String title = "";
    public String logo = "";
    public String description = "";
    public boolean isVideo = false;
    // Number of users following the podcast.
    public int nbFavoris = 0;
    // Sum of the views of its emissions.
    public int nbVisionnage = 0;
    public int ttEmissions = 0;
    // Emissions published since the app's launch date sent with the request.
    public int ttNewEmissions = 0;
    /**
     * Never null by default, so langue.code can be read when the JSON omits it.
     */
    public Langue langue = new Langue();
    // Per user: followed, and notified of new emissions.
    public boolean isFavoris = false;
    public boolean withNotif = false;
    public Categorie[] categories = new Categorie[0];
    // The category the user filed the podcast under; an empty id means none.
    public Categorie categorie_user = new Categorie();

    public List<Categorie> getListCategorie() {
        // A copy: Arrays.asList has a fixed size, and this list can grow or shrink without
        // touching categories.
        return new ArrayList<>(Arrays.asList(categories));
    }
}
