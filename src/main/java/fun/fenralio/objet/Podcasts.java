/*
 * Holds podcasts in a growable list that starts empty.
 */
package fun.fenralio.objet;

import java.util.ArrayList;
import java.util.List;

public class Podcasts {
    public List<Podcast> podcasts = new ArrayList<>();
}
