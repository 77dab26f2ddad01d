package norriTec

import altitude.alarm.erol.apps.R
import altitude.alarm.erol.apps.form.ActivityType
import app.imageselector.ImageItem

/**
 * The third value is the ActivityType ordinal, so reordering that enum changes the stored ids. The
 * 12 entries match the 0..11 range that NorriTecFragment accepts for typeIndex.
 */
val activityTypes = listOf(
    ImageItem(R.string.hiking, R.drawable.hike, ActivityType.Hiking.ordinal),
    ImageItem(R.string.cycling, R.drawable.cycling, ActivityType.Cycling.ordinal),
    ImageItem(R.string.walking, R.drawable.walking, ActivityType.Walking.ordinal),
    ImageItem(R.string.running, R.drawable.running, ActivityType.Running.ordinal),
    ImageItem(R.string.trekking, R.drawable.trekking, ActivityType.trekking.ordinal),
    ImageItem(R.string.climbing, R.drawable.baseline_hiking_24_climbing,ActivityType.Climbing.ordinal),
    ImageItem(R.string.driving, R.drawable.driving, ActivityType.Driving.ordinal),
    ImageItem(R.string.winter_sports, R.drawable.winter_sport, ActivityType.Winter_sports.ordinal),
    ImageItem(R.string.sailing, R.drawable.sailing, ActivityType.Sailing.ordinal),
    ImageItem(R.string.aviation, R.drawable.flight, ActivityType.Aviation.ordinal),
    ImageItem(R.string.motorcycling, R.drawable.motorcycle, ActivityType.Motorcycling.ordinal),
    ImageItem(R.string.dog_walking, R.drawable.dog, ActivityType.Dog_walking.ordinal)
)
