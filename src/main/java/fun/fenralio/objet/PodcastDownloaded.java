/*
 * Pairs an emission with its podcast, as MyDownloaderService stores each download.
 */
package fun.fenralio.objet;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerView;

public class PodcastDownloaded extends ObjRecyclerView {
    public Podcast podcast = new Podcast();
    public Emission emission = new Emission();
}
