/*
 * Wraps the podcast backend's HTTP endpoints as blocking calls that throw on failure. Each method
 * follows the same path. It builds a URL from baseUrl plus path segments and starts from
 * getDefaultParams. It adds its own form fields, sends everything as a POST through http, and
 * passes the raw body to checkResponse before anything is parsed. Methods that return data then
 * map the JSON onto an object type with JsonParser. The void methods stop after checkResponse.
 * manualCountry is read once in the constructor and sent with category and search requests.
 */
package app.promo;

import android.content.Context;

import fun.fenralio.bih.R;
import fun.fenralio.objet.Categorie;
import fun.fenralio.objet.Categories;
import fun.fenralio.objet.Emission;
import fun.fenralio.objet.Emissions;
import fun.fenralio.objet.NbNotif;
import fun.fenralio.objet.Podcast;
import fun.fenralio.objet.PodcastEmission;
import fun.fenralio.objet.Podcasts;

import core.ApiClient;
import json.JsonParser;

import java.util.HashMap;

public class PodcastApi extends ApiClient {

    /**
     * Read from a string resource when the client is built, then sent as paysManuel by
     * getCategoriesWithPodcastCount and searchPodcasts.
     */
    String manualCountry;

    public PodcastApi(Context context, String token) {
        super(context, token, "https://api.backend.example/api/");
        manualCountry = context.getString(R.string.pays_manuel);
    }


    public Podcast addCategoryToPodcast(Podcast podcast, Categorie categorie) throws Exception {
        // Both ids become path segments. The reply is parsed as a podcast list, not a single
        // podcast.
        String url = baseUrl + "categorie/add_to_podcast_user/" + podcast.id + "/" + categorie.id;

        HashMap<String, String> postParams = getDefaultParams();
        String jsonData = http.post(url, postParams);
        checkResponse(jsonData);

        JsonParser jsonParser = new JsonParser();
        Podcasts podcasts = jsonParser.parse(jsonData, Podcasts.class);
        // Returns the first podcast of the parsed list, so callers rely on the response holding at
        // least one entry. addPodcastByLink does the same.
        return podcasts.podcasts.get(0);
    }

    public Podcast addPodcastByLink(String link) throws Exception {
        String url = baseUrl + "podcast/add";
        HashMap<String, String> postParams = getDefaultParams();

        postParams.put("link", link);

        String jsonData = http.post(url, postParams);
        checkResponse(jsonData);

        JsonParser jsonParser = new JsonParser();
        Podcasts podcasts = jsonParser.parse(jsonData, Podcasts.class);
        return podcasts.podcasts.get(0);
    }

    public void addEmissionView(Emission emission) throws Exception {
        // Nothing is parsed from the reply; checkResponse is the only check that the view was
        // recorded.
        String url = baseUrl + "emission/add_vue/" + emission.id;
        String jsonData = http.post(url, getDefaultParams());
        checkResponse(jsonData);
    }

    public Categories getCategoriesWithPodcastCount() throws Exception {
        String url = baseUrl + "categorie/get_all_with_nb_podcast";
        HashMap<String, String> params = getDefaultParams();
        params.put("paysManuel", manualCountry);

        String jsonData = http.post(url, params);
        checkResponse(jsonData);

        JsonParser jsonParser = new JsonParser();
        return jsonParser.parse(jsonData, Categories.class);
    }

    /**
     * page and idPodcast go into the path, e.g. idPodcast "7" and page "2" give emission/list/7/2.
     * listedMediaType must not be null because equals is called on it.
     */
    public Emissions listEmissions(String page, String idPodcast, String dateLancementApp, boolean byPopularity, String listedMediaType) throws Exception {
        String url = baseUrl + "emission/list/"
                + idPodcast + "/"
                + page;

        HashMap<String, String> params = getDefaultParams();
        if (byPopularity) {
            params.put("orderByPopularity", "1");
        }

        // "AUDIO" adds onlyAudio=1 and "VIDEO" adds onlyVideo=1. Any other value adds neither
        // flag.
        if (listedMediaType.equals("AUDIO")) {
            params.put("onlyAudio", "1");
        } else if (listedMediaType.equals("VIDEO")) {
            params.put("onlyVideo", "1");
        }
        // dateLancementApp is sent whatever the other options are.
        params.put("dateLancementApp", dateLancementApp);
        String jsonData = http.post(url, params);
        checkResponse(jsonData);

        JsonParser jsonParser = new JsonParser();
        return jsonParser.parse(jsonData, Emissions.class);
    }

    public NbNotif getNotifCount() throws Exception {
        String url = baseUrl + "notif/count";
        HashMap<String, String> params = getDefaultParams();

        String jsonData = http.post(url, params);
        checkResponse(jsonData);

        JsonParser jsonParser = new JsonParser();
        return jsonParser.parse(jsonData, NbNotif.class);
    }

    public PodcastEmission getPodcastEmission(String idPodcast, String idEmission) throws Exception {
        String url = baseUrl + "notif/get_podcast_emission/" + idPodcast + "/" + idEmission;
        HashMap<String, String> params = getDefaultParams();

        String jsonData = http.post(url, params);
        checkResponse(jsonData);

        JsonParser jsonParser = new JsonParser();
        return jsonParser.parse(jsonData, PodcastEmission.class);
    }

    /**
     * idPodcast and listedMediaType must not be null, since isEmpty and equals are called on them.
     * categorie may be null.
     */
    public Podcasts searchPodcasts(String page, String search, boolean favoritesOnly, String dateLancementApp, String idPodcast, String listedMediaType, Categorie categorie) throws Exception {
        String url = baseUrl + "podcast/search/all/"
                + page;

        HashMap<String, String> params = getDefaultParams();
        // A non-empty idPodcast replaces the text search. For example, idPodcast "42" sends
        // id_podcast=42 and drops search and favoritesOnly. With idPodcast "" the search text is
        // sent, plus favoris=1 only when favoritesOnly is true.
        if (!idPodcast.isEmpty()) {
            params.put("id_podcast", idPodcast);
        } else {
            if (favoritesOnly) {
                params.put("favoris", "1");
            }
            params.put("search", search);
        }
        params.put("dateLancementApp", dateLancementApp);
        params.put("paysManuel", manualCountry);
        // The category filter is added only when a category is given.
        if (categorie != null) {
            params.put("categorie", categorie.id);
        }

        if (listedMediaType.equals("AUDIO")) {
            params.put("onlyAudio", "1");
        } else if (listedMediaType.equals("VIDEO")) {
            params.put("onlyVideo", "1");
        }
        // Always sent as "0", so the caller cannot turn on favorites-first ordering.
        params.put("sortedWithFavoritesFirst", "0");
        String jsonData = http.post(url, params);
        checkResponse(jsonData);

        JsonParser jsonParser = new JsonParser();
        return jsonParser.parse(jsonData, Podcasts.class);
    }

    public void setFavorite(Podcast podcast, boolean favorite) throws Exception {
        String url;
        // The flag only picks the add or remove path. Both send the same default params.
        if (favorite) {
            url = baseUrl + "favoris/add/" + podcast.id;
        } else {
            url = baseUrl + "favoris/remove/" + podcast.id;
        }

        String jsonData = http.post(url, getDefaultParams());
        checkResponse(jsonData);
    }

    public void setGcmRegisterId(String gcmRegisterId) throws Exception {
        String url = baseUrl + "user/set_gcm_register_id";

        HashMap<String, String> params = getDefaultParams();
        // The registration id is sent as a form field, not in the path.
        params.put("gcm_register_id", gcmRegisterId);
        String jsonData = http.post(url, params);
        checkResponse(jsonData);
    }

    public void setNotifSubscription(Podcast podcast, boolean doSubscribe) throws Exception {
        String url;

        // Same pattern as setFavorite: the boolean chooses the notif add or remove path for this
        // podcast.
        if (doSubscribe) {
            url = baseUrl + "notif/add/" + podcast.id;
        } else {
            url = baseUrl + "notif/remove/" + podcast.id;
        }

        String jsonData = http.post(url, getDefaultParams());
        checkResponse(jsonData);
    }
}
