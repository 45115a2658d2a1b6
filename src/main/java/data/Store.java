package data;

import android.content.Context;

import fun.fenralio.objet.PodcastDownloaded;

import json.JsonParser;

/**
 * The settings record that LocalStorage keeps as JSON. Read it with parse and write it back with
 * toJson; AppConfig is the one place that changes it.
 */
public class Store {
    // Made once by AppConfig.init, sent to the backend as id_user.
    public String userId = "";
    // The start date given to this launch ("yyyy-MM-dd HH:mm:ss").
    public String startDate = "";
    // Time of the latest launch ("yyyy-MM-dd HH:mm:ss"), "" before the first one.
    public String lastUpdate = "";
    // Country code last worked out from the locale, e.g. "FR".
    public String country = "";
    // "AUDIO", "VIDEO" or "AUDIO_VIDEO".
    public String mediaType = "AUDIO_VIDEO";
    // Last count of podcasts with notifications, as the backend gave it.
    public int notifCount = 0;
    public boolean adsRemoved = false;
    public boolean rated = false;
    // No billing key is made for this app.
    public String billingKey = "";
    public PodcastDownloaded[] downloads = new PodcastDownloaded[0];

    /**
     * Not stored: the Context that AppConfigBuilder read this record with, handed on to
     * AppConfig.create.
     */
    public transient Context context;

    /**
     * Never null: empty or unreadable text gives the defaults, and missing or null fields keep
     * theirs.
     */
    public static Store parse(String json) {
        Store store = null;
        if (json != null && !json.trim().isEmpty()) {
            try {
                store = new JsonParser().parse(json, Store.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (store == null) {
            store = new Store();
        }
        store.fillDefaults();
        return store;
    }

    public String toJson() {
        return new JsonParser().toJson(this);
    }

    private void fillDefaults() {
        if (userId == null) userId = "";
        if (startDate == null) startDate = "";
        if (lastUpdate == null) lastUpdate = "";
        if (country == null) country = "";
        if (mediaType == null || mediaType.isEmpty()) mediaType = "AUDIO_VIDEO";
        if (billingKey == null) billingKey = "";
        if (downloads == null) downloads = new PodcastDownloaded[0];
    }
}
