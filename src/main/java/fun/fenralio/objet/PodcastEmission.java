/*
 * One emission with its podcast, as EmissionLoader delivers it; both start null.
 */
package fun.fenralio.objet;

public class PodcastEmission {
    public Podcast podcast;
    public Emission emission;
}
