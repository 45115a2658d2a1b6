/*
 * Holds the categories CategoriesLoader delivers, starting as an empty array.
 */
package fun.fenralio.objet;

public class Categories {
    public Categorie[] categories = new Categorie[0];
}
