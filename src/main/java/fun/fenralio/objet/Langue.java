/*
 * A podcast's language: a code and a label, both empty by default.
 */
package fun.fenralio.objet;

public class Langue {
    public String code = "";
    public String libelle = "";
}
