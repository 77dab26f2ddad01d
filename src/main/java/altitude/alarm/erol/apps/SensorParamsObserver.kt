package altitude.alarm.erol.apps

import reactive.Consumer

class SensorParamsObserver(private val activity: activity_main) : Consumer<RealTimeService.SensorParams> {
    override fun accept(sensorParams: RealTimeService.SensorParams) {
        // The message and duration from the sensor params are passed straight through to the
        // action bar title.
        activity.setActionBarTitle(sensorParams.m_msg, sensorParams.m_duration)
    }
}
