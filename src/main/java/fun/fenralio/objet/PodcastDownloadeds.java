/*
 * The stored downloads list; the array starts empty rather than null.
 */
package fun.fenralio.objet;

public class PodcastDownloadeds {
    public PodcastDownloaded[] podcastDownloadeds = new PodcastDownloaded[0];
}
