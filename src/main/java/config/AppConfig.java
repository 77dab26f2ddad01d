package config;

import app.config.FirebaseConfigManager;

/** The switches that the remote config (app/config/FirebaseConfigManager) sets. */
public class AppConfig {
    /**
     * The one shared instance. Each getter reads the remote config again on every call.
     */
    public static final AppConfig instance = new AppConfig();

    /** Trail search asks the Mongo backend (remote config "use_mongo"). */
    public boolean isMongoEnabled() {
        return FirebaseConfigManager.config.getUse_mongo();
    }

    public static final class Flags {
        /** Plan A (remote config "active_plan_a") sells the primary SKU set, otherwise the secondary one. */
        public static boolean isPrimarySkuSet() {
            return FirebaseConfigManager.config.getActive_plan_a();
        }
    }
}
