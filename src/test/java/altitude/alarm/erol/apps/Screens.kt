package altitude.alarm.erol.apps

import android.view.View
import android.widget.EditText
import android.widget.ListView
import altitude.alarm.erol.apps.dialog_activity.dialog_activity
import altitude.alarm.erol.apps.tracks_search.RoutesSearch
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Main screen → History → the first trip's [button] (upload: deleteButton, follow: download); History's result goes back
 * to the main screen. */
fun tapFirstTripInHistory(main: activity_main, button: Int) {
    main.binding.menuButton.performClick()
    // History is opened for a result, which is handed back at the end.
    val opened = shadowOf(main).nextStartedActivityForResult.intent
    val history = Robolectric.buildActivity(History::class.java, opened).setup().get()
    ShadowLooper.idleMainLooper()
    val list = history.requireViewById<ListView>(R.id.lv_routes)
    // The row is built from the adapter directly, without laying out the list, and then its button
    // is tapped.
    list.adapter.getView(0, null, list).requireViewById<View>(button).performClick()
    // Gives the main screen whatever History set before it closed.
    shadowOf(main).receiveResult(opened, shadowOf(history).resultCode, shadowOf(history).resultIntent)
}

/** The trail search's list rows, laid out as a tall screen shows them. */
fun listedRows(search: RoutesSearch): List<View> {
    val list = search.findViewById<RecyclerView>(R.id.listRoutes)!!
    // An exact 20000 px height lays out every row as a child, not just those a phone screen would
    // show.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 20000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** The main screen's name dialog (asked with [code]): [name] is typed, OK pressed, and the answer goes back to the main screen. */
fun nameInDialog(main: activity_main, code: Int, name: String) {
    val ask = shadowOf(main).nextStartedActivityForResult
    // The dialog is the one asked for with this code, as the act_code extra shows.
    assertEquals(code, ask.intent.getIntExtra("act_code", -1))
    val dialog = Robolectric.buildActivity(dialog_activity::class.java, ask.intent).setup().get()
    dialog.requireViewById<EditText>(R.id.user_point_name).setText(name)
    dialog.requireViewById<View>(R.id.positive_button).performClick()
    // Hands the dialog's result to the main screen as the system would.
    shadowOf(main).receiveResult(ask.intent, shadowOf(dialog).resultCode, shadowOf(dialog).resultIntent)
}
