package model

import java.util.Calendar

/** What the recommended-trail calls ask for: a place, the country (category), how many, and the activity type (preference, -1 for none). */
class UserQuery(val latitude: Double, val longitude: Double, val category: String, val limit: Int, val preference: Int) {
    /**
     * Calendar months start at 0, so +1 gives 1 for January through 12. The month is fixed when
     * the object is built.
     */
    val month: Int = Calendar.getInstance().get(Calendar.MONTH) + 1
}
