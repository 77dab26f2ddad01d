package altitude.alarm.erol.apps.form

import android.util.Log

import app.imageselector.ImageItem
import norriTec.activityTypes

enum class ActivityType {
    Hiking, Running, Cycling, Climbing, Aviation, Winter_sports, Sailing, Driving, Motorcycling, Walking, Dog_walking, trekking;

    companion object {
        // Returns the index of the image whose id equals pos, or 0 when none matches
        fun getImageIndex(pos: Int): Int {
            Log.d("ActivitiesSelectionDbDefine", "getImageIndexByPos: $pos")
            for ((counter, item) in activityTypes.withIndex()) {
                if (item.id == pos) {
                    Log.d("ActivitiesSelectionDbDefine", "getImageIndexByPos: $counter")
                    return counter
                }
            }
            return 0
        }
    }
}
