/*
 * Holds a page of emissions as EmissionsLoader delivers it.
 */
package fun.fenralio.objet;

public class Emissions {
    public Emission[] emissions = new Emission[0];
}
