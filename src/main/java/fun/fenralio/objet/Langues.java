/*
 * Holds the language list and resolves a code to an entry, falling back to "en" and throwing when
 * neither is present. getLangueAll builds a separate "all" entry from resources without adding it
 * to the array.
 */
package fun.fenralio.objet;

import android.content.Context;

import fun.fenralio.bih.R;

public class Langues {
    public Langue[] langues = new Langue[0];

    public static Langue getLangueAll(Context context){
        Langue langue = new Langue();
        langue.code = "all";
        langue.libelle = context.getString(R.string.all_langage);
        return langue;
    }

    /**
     * With an empty array, this always throws.
     */
    public Langue findLangue(String code) throws Exception {
        for(Langue lg : langues){
            if(lg.code.equals(code)){
                return lg;
            }
        }

        for(Langue lg : langues){
            if(lg.code.equals("en")){
                return lg;
            }
        }

        throw new Exception("Not language found");
    }
}
