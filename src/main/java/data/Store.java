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
    // "AUDIO", "VIDEO" or "AUDIO_VIDEO".
    public String mediaType = "AUDIO_VIDEO";
    // Last count of podcasts with notifications, as the backend gave it.
    public int notifCount = 0;
    /**
     * Set by AppConfig.setAdsRemoved.
     */
    public boolean adsRemoved = false;
    /**
     * Set to true by AppConfig.rate.
     */
    public boolean rated = false;
    // No billing key is made for this app.
    public String billingKey = "";
    /**
     * Starts empty. AppConfig keeps at most one entry per emission id.
     */
    public PodcastDownloaded[] downloads = new PodcastDownloaded[0];

    /**
     * Not stored: the Context that AppConfigBuilder read this record with, handed on to
     * AppConfig.create.
     */
    public transient Context context;

    /**
     * Fields missing from the text keep their defaults.
     */
    public static Store parse(String json) {
        // The "{}" that LocalStorage returns before any write gives a record with every default.
        return new JsonParser().parse(json, Store.class);
    }

    public String toJson() {
        return new JsonParser().toJson(this);
    }
}
