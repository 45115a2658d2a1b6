package json;

import com.google.gson.Gson;

public class JsonParser {

    private final Gson gson = new Gson();

    public String toJson(Object object) {
        // By default Gson leaves out fields that are null.
        return gson.toJson(object);
    }

    /**
     * Fields missing from the JSON keep the defaults of the class's field initializers.
     */
    public <T> T parse(String json, Class<T> classOfT) {
        // A null or empty json string gives null, not a default object.
        return gson.fromJson(json, classOfT);
    }
}
