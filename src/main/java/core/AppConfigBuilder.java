package core;

import android.content.Context;

import data.LocalStorage;
import data.Store;

/**
 * Reads the stored settings for AppConfig.create: AppConfig.create(new AppConfigBuilder(context).build()).
 */
public class AppConfigBuilder {

    Context context;

    public AppConfigBuilder(Context context) {
        this.context = context;
    }

    /**
     * The stored record, carrying the Context it was read with.
     */
    public Store build() {
        Store store = Store.parse(new LocalStorage(context).read());
        // context is transient in Store, so parsing never fills it; it is set here for
        // AppConfig.create.
        store.context = context;
        return store;
    }
}
