package core;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import data.LocalStorage;
import data.Store;

import java.util.HashMap;
import java.util.Locale;

/**
 * Base of the backend client. Every call is a form POST (see Http) to baseUrl + route, sent with
 * the default parameters, and answered with a JSON object whose "status" is "ok" or "error".
 */
public class ApiClient {

    /**
     * Java system property that points the client at another backend, for example
     * http://127.0.0.1:8765/api/ for the stand-in on this machine.
     */
    public static final String PROPERTY_API_URL = "podcast.api.url";

    protected Context context;
    protected String token;
    protected String baseUrl;
    protected Http http;

    public ApiClient(Context context, String token, String baseUrl) {
        this.context = context;
        this.token = token;
        // When the system property is set, it wins over the baseUrl passed in.
        this.baseUrl = System.getProperty(PROPERTY_API_URL, baseUrl);
        this.http = new Http();
    }

    /**
     * A new map on each call, so a caller can add its own parameters. The user id is the one
     * AppConfig.init stored, read again each time.
     */
    protected HashMap<String, String> getDefaultParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        // Storage is read and parsed on every call. Before AppConfig.init has run, the id is sent
        // as "".
        params.put("id_user", Store.parse(new LocalStorage(context).read()).userId);
        params.put("langue", Locale.getDefault().getLanguage());
        return params;
    }

    /**
     * Throws with the answer's message when its status is "error".
     */
    protected void checkResponse(String jsonData) throws Exception {
        // An answer that is not a JSON object throws here.
        JsonObject answer = JsonParser.parseString(jsonData).getAsJsonObject();
        // Any status other than "error" passes. A missing "status", or a missing "message" on an
        // error, throws instead of returning.
        if ("error".equals(answer.get("status").getAsString())) {
            throw new Exception(answer.get("message").getAsString());
        }
    }
}
