package altitude.alarm.erol.apps

import android.content.Context

/**
 * Names and codes shared by navigation, trail search and trail conditions.
 */
object ActivityNames {
    /**
     * A turn between two segments of a followed track (NavigationEngine.classifyTurn); its code is the turn icon
     * that the navigation panel shows (-1 flag, 0 left, 1 right, 2 and 3 the sharp ones).
     */
    enum class TurnType(val code: Int) { DEFAULT(-1), LEFT(0), SHARP_LEFT(2), RIGHT(1), SHARP_RIGHT(3) }

    /** The navigation panel's icon for a turn code; off the route the alarm stands instead of the turn. */
    enum class TurnIcon(val code: Int) { DEFAULT(TurnType.DEFAULT.code), ALARM(4) }

    /** The trail search's sort orders; RouteFilter.sortMode keeps the ordinal. */
    enum class SortOrder { SORT_NONE, SORT_TOP_RATING, SORT_DISTANCE, SORT_RECENT }

    /** The countries' ISO codes, in the order of TrailUtils.getCountryCenter's table (the trail search's country pickers). */
    @JvmField
    val countryCodes: Array<String> = arrayOf(
        "AF", "AL", "DZ", "AS", "AD", "AO", "AI", "AQ", "AG", "AR", "AM", "AW", "AU", "AT", "AZ", "BS", "BH", "BD", "BB", "BY",
        "BE", "BZ", "BJ", "BM", "BT", "BO", "BQ", "BA", "BW", "BV", "BR", "IO", "BN", "BG", "BF", "BI", "CV", "KH", "CM", "CA",
        "KY", "CF", "TD", "CL", "CN", "CX", "CC", "CO", "KM", "CD", "CG", "CK", "CR", "HR", "CU", "CW", "CY", "CZ", "CI", "DK",
        "DJ", "DM", "DO", "EC", "EG", "SV", "GQ", "ER", "EE", "SZ", "ET", "FK", "FO", "FJ", "FI", "FR", "GF", "PF", "TF", "GA",
        "GM", "GE", "DE", "GH", "GI", "GR", "GL", "GD", "GP", "GU", "GT", "GG", "GN", "GW", "GY", "HT", "HM", "VA", "HN", "HK",
        "HU", "IS", "IN", "ID", "IR", "IQ", "IE", "IM", "IL", "IT", "JM", "JP", "JE", "JO", "KZ", "KE", "KI", "KP", "KR", "KW",
        "KG", "LA", "LV", "LB", "LS", "LR", "LY", "LI", "LT", "LU", "MO", "MG", "MW", "MY", "MV", "ML", "MT", "MH", "MQ", "MR",
        "MU", "YT", "MX", "FM", "MD", "MC", "MN", "ME", "MS", "MA", "MZ", "MM", "NA", "NR", "NP", "NL", "NC", "NZ", "NI", "NE",
        "NG", "NU", "NF", "MP", "NO", "OM", "PK", "PW", "PS", "PA", "PG", "PY", "PE", "PH", "PN", "PL", "PT", "PR", "QA", "MK",
        "RO", "RU", "RW", "RE", "BL", "SH", "KN", "LC", "MF", "PM", "VC", "WS", "SM", "ST", "SA", "SN", "RS", "SC", "SL", "SG",
        "SX", "SK", "SI", "SB", "SO", "ZA", "GS", "SS", "ES", "LK", "SD", "SR", "SJ", "SE", "CH", "SY", "TW", "TJ", "TZ", "TH",
        "TL", "TG", "TK", "TO", "TT", "TN", "TR", "TM", "TC", "TV", "UG", "UA", "AE", "GB", "UM", "US", "UY", "UZ", "VU", "VE",
        "VN", "VG", "VI", "WF", "EH", "YE", "ZM", "ZW", "AX"
    )

    /** The countries' names in the device's language, in the order of [countryCodes]. */
    @JvmField
    val countries: Array<String> = countryCodes.map { java.util.Locale("", it).displayCountry }.toTypedArray()

    /**
     * The same array as countries, not a copy, so writing an element through either name changes
     * both. Entry i names countryCodes[i]. The names are in the device's language at the moment
     * the object is first used, and a later change of language does not rename them. A code the
     * platform has no name for comes back as the code itself, so the two arrays always keep the
     * same length.
     */
    @JvmField
    val countryNames: Array<String> = countries

    /** The kinds of trail-condition report, indexed by the number a report is uploaded with. */
    @JvmStatic
    fun getNames(context: Context): Array<String> = context.resources.getStringArray(R.array.condition_types)
}
