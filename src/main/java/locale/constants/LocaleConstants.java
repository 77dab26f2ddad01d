package locale.constants;

import java.util.Locale;

public class LocaleConstants {
    /**
     * Fixed to the US locale rather than the device default, so output formatted with it does not
     * change with device settings.
     */
    public final static Locale usLocale = Locale.US;
}
