package app.maptrack

import altitude.alarm.erol.apps.R

import androidx.annotation.DrawableRes

/**
 * The id is the numeric key that findById matches; Default uses -1 so it stays outside the 0-12
 * range.
 */
enum class ActivityType(val id: Long, @DrawableRes val iconResId: Int, val label: String) {
    Hiking(0, R.drawable.ic_hiking, "Hiking"),
    Running(1, R.drawable.ic_running, "Running"),
    Cycling(2, R.drawable.ic_cycling, "Cycling"),
    Climbing(3, R.drawable.ic_climbing, "Climbing"),
    Aviation(4, R.drawable.ic_plane, "Aviation"),
    WinterSports(5, R.drawable.ic_snow, "Winter Sports"),
    Sailing(6, R.drawable.ic_sailing, "Sailing"),
    Driving(7, R.drawable.ic_driving, "Driving"),
    Motorcycling(8, R.drawable.ic_motorcycling, "Motorcycling"),
    Walking(9, R.drawable.ic_walking, "Walking"),
    DogWalking(10, R.drawable.ic_dog, "Dog Walking"),
    Trekking(11, R.drawable.ic_trekking, "Trekking"),
    Points(12, R.drawable.ic_points, "Points"),
    Default(-1, R.drawable.ic_activity_default, "Default");

    companion object {
        /**
         * Returns null when no entry has the id, so an id of -1 yields Default, not null.
         */
        fun findById(id: Long): ActivityType? {
            return values().find { it.id == id }
        }
    }
}
