package core;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs to the backend: the parameters are sent url-encoded and the answer body is returned
 * as text for ApiClient.checkResponse to read.
 */
public class Http {

    /**
     * One client is shared by every Http, so connections and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public String post(String url, HashMap<String, String> params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        // execute blocks, so call this off the main thread. The try closes the response. A non-2xx
        // status does not throw; its body is returned.
        try (Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return response.body().string();
        }
    }
}
