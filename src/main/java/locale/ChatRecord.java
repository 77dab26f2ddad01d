package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** The language chosen in the settings (key_language), applied to a screen's resources before it inflates. */
public class ChatRecord {
    public static void setLocale(String lang, Context context) {
        // This also sets the JVM default locale, so formatting elsewhere in the process follows
        // the chosen language.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Only resources looked up afterwards use the new language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
