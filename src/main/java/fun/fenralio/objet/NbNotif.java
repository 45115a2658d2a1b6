package fun.fenralio.objet;

public class NbNotif {
    // Number of podcasts the user gets notifications for.
    public int nbNotif = 0;

    /**
     * The count as decimal text, so 3 gives "3".
     */
    public String getNbNotif() {
        return String.valueOf(nbNotif);
    }
}
