/*
 * Splits a duration in seconds into months, days, hours, minutes and seconds held in fields, then
 * renders them either as one largest-unit "ago" phrase or as an hours-minutes-seconds duration.
 * calculateCountDownForNbSec or the setters must run before the two text methods, which only read
 * the fields. While every field is zero, both return "".
 */
package fun.fenralio.objet;

import android.content.Context;

import fun.fenralio.bih.R;

public class CountDown {

    private int MONTH = 0;
    private int DAYS = 0;
    private int HOURS = 0;
    private int MIN = 0;
    private int SEC = 0;

    /**
     * Each smaller unit comes from the remainder left by the one above, but MONTH is taken from
     * the full count alongside DAYS. For example, 93784 s gives DAYS 1 with 7384 left, HOURS 2
     * with 184 left, then MIN 3 and SEC 4, with MONTH 0. Negative input yields zero or negative
     * fields, so both text methods return "".
     */
    public void calculateCountDownForNbSec(long second) {
        // 2592000 = nombre de secondes moyennes par mois (30)
        MONTH = (int) Math.floor(second / 2592000);
        // DAYS counts all the days, months included
        DAYS = (int) Math.floor((second) / 86400);
        second = second % 86400;
        HOURS = (int) Math.floor((second) / 3600);
        second = second % 3600;
        MIN = (int) Math.floor((second) / 60);
        second = second % 60;
        SEC = (int) Math.floor((second) / 1);
    }

    public int getDAYS() {
        return DAYS;
    }

    public int getHOURS() {
        return HOURS;
    }

    public int getMIN() {
        return MIN;
    }

    public int getMONTH() {
        return MONTH;
    }

    public int getSEC() {
        return SEC;
    }

    /**
     * Shows only the largest non-zero unit, testing MONTH first. Because DAYS includes the months,
     * 40 days (3456000 s) gives MONTH 1 and the month phrase, while 20 days gives the days phrase.
     */
    public String getTextAffichage(Context context) {
        String txttemp = "";

        if(MONTH > 0){
            txttemp = context.getString(R.string.il_y_a_mois, String.valueOf(MONTH));
        } else if(DAYS > 0){
            txttemp = context.getString(R.string.il_y_a_jours, String.valueOf(DAYS));
        }else if(HOURS > 0){
            txttemp = context.getString(R.string.il_y_a_heures, String.valueOf(HOURS));
        }else if(MIN > 0){
            txttemp = context.getString(R.string.il_y_a_minutes, String.valueOf(MIN));
        } else if (SEC > 0) {
            txttemp = context.getString(R.string.il_y_a_secondes,String.valueOf(SEC));
        }
        return txttemp ;
    }

    /**
     * Days are folded into hours, e.g. DAYS 1 and HOURS 2 shows 26. The hour part only appears
     * when that total is non-zero, and seconds are appended with no unit text.
     */
    public String getTextAffichageDuree(Context context) {
        String txttemp = "";

        int nbHours = HOURS + DAYS*24;
        if(nbHours > 0) {
            txttemp += context.getString(R.string.duree_h, String.valueOf(nbHours))+" ";
        }
        if(MIN > 0 ) {
            txttemp += context.getString(R.string.duree_m, String.valueOf(MIN))+" ";
        }

        if(SEC > 0 ) {
            txttemp += String.valueOf(SEC);
        }

        return txttemp;
    }

    public void setDAYS(int DAYS) {
        this.DAYS = DAYS;
    }

    public void setHOURS(int HOURS) {
        this.HOURS = HOURS;
    }

    public void setMIN(int MIN) {
        this.MIN = MIN;
    }

    public void setMONTH(int MONTH) {
        this.MONTH = MONTH;
    }

    public void setSEC(int SEC) {
        this.SEC = SEC;
    }
}
