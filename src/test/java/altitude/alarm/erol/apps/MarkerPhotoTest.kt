package altitude.alarm.erol.apps

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.EditText
import androidx.exifinterface.media.ExifInterface
import altitude.alarm.erol.apps.dialog_activity.dialog_activity
import altitude.alarm.erol.apps.form.form_activity
import altitude.alarm.erol.apps.upload.UploadDataHolder
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** A marker with a photo: the upload form's marker mode from a long press on the main map, kept for the trip upload. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MarkerPhotoTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The camera app answers: a 40x20 picture whose EXIF orientation says it is turned by 90 degrees. */
    private fun takePhoto(form: form_activity, camera: Intent) {
        // The newest file in Pictures is the one the form made for the camera to write into.
        val photo = File(form.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)!!
            .listFiles()!!.maxByOrNull { it.lastModified() }!!.path)
        photo.outputStream().use { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        // The camera wrote its picture into EXTRA_OUTPUT, so the result carries no data.
        shadowOf(form).receiveResult(camera, android.app.Activity.RESULT_OK, null)
    }

    @Test
    fun aLongPressOnTheMapSetsAMarkerWithAnUprightPhotoThatGoesWithTheTripUpload() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val cameraApp = ComponentName("camera.app", "camera.app.Capture")
        // Without an activity for ACTION_IMAGE_CAPTURE, the form would find no camera to start.
        shadowOf(app.packageManager).addActivityIfNotPresent(cameraApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(cameraApp,
            IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper()
        var map: MapboxMap? = null
        main.binding.mapView.getMapAsync { map = it }
        val at = map!!.projection.toScreenLocation(LatLng(46.55, 7.85))
        val t = SystemClock.uptimeMillis()
        main.binding.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        // The press is held 100 ms past the long-press timeout, so it counts as a long press
        // rather than a tap.
        main.binding.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + ViewConfiguration.getLongPressTimeout() + 100,
            MotionEvent.ACTION_UP, at.x, at.y, 0))
        ShadowLooper.idleMainLooper()

        val formIntent = shadowOf(main).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(form_activity::class.java, formIntent).setup().get()
        val addPhoto = form.requireViewById<View>(R.id.btn_add_photo)
        // First the privacy consent (act 109)...
        addPhoto.performClick()
        val ask = shadowOf(form).nextStartedActivityForResult
        assertEquals(109, ask.intent.getIntExtra("act_code", -1))
        val dialog = Robolectric.buildActivity(dialog_activity::class.java, ask.intent).setup().get()
        dialog.requireViewById<View>(R.id.positive_button).performClick()
        shadowOf(form).receiveResult(ask.intent, shadowOf(dialog).resultCode, shadowOf(dialog).resultIntent)
        // ...then the camera permission, then the camera, writing into the app's FileProvider.
        addPhoto.performClick()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(form).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Granting in the shadow delivers no callback, so the form's callback is called directly.
        form.onRequestPermissionsResult(1034, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val camera = shadowOf(form).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The output Uri's authority is the package name, the app's FileProvider.
        assertEquals(app.packageName, camera.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        // Submit is refused without a photo, and with a blank title.
        val submit = form.requireViewById<View>(R.id.button_submit_upload)
        form.requireViewById<EditText>(R.id.title_edit_text).setText("Waterfall")
        // The type is picked from the suggestions for "Wat": Water, the third type.
        val type = form.requireViewById<android.widget.AutoCompleteTextView>(R.id.type_edit_text)
        type.setText("Wat")
        // The adapter filters in the background; waits until "Wat" leaves one suggestion.
        waitFor({ "${type.adapter.count}" }) { type.adapter.count == 1 }
        // The dropdown (not drawn here) lists the filtered suggestions; its first one is tapped.
        type.setText(type.adapter.getItem(0).toString())
        // The ListView exists only to carry the adapter for the click listener.
        type.onItemClickListener.onItemClick(android.widget.ListView(form).apply { adapter = type.adapter }, null, 0, 0)
        // A title and type are not enough: no photo yet.
        assertFalse(submit.isEnabled)
        takePhoto(form, camera)
        assertTrue(submit.isEnabled)
        form.requireViewById<EditText>(R.id.title_edit_text).setText("  ")
        assertFalse(submit.isEnabled)
        form.requireViewById<EditText>(R.id.title_edit_text).setText("Waterfall")
        submit.performClick()
        val result = shadowOf(form).resultIntent
        // The EXIF orientation 6 is passed on as it was read. Type 2 is the third type, counting
        // from 0.
        assertEquals(6, result.getIntExtra("ori", -1))
        assertEquals(2, result.getIntExtra("type", -1))
        val upright = File(result.getStringExtra("temp_path")!!).inputStream().use { BitmapFactory.decodeStream(it) }
        // The 40x20 picture turned by 90 degrees is 20 wide and 40 high.
        assertEquals(20 to 40, upright.width to upright.height)
        shadowOf(main).receiveResult(formIntent, shadowOf(form).resultCode, result)
        assertEquals(listOf("Waterfall"), map!!.annotations.filterIsInstance<Marker>().map { it.title })

        // The next trip upload takes the marker, its photo named after the trip.
        File(main.filesDir.path + "trip.json").writeText("""{"trip":[{},{"title":"Ridge","isRoute":1,"lat":46.5,
            "lon":7.8,"latLon":"46.5, 7.8","geoPoints":[46.5,7.8,46.52,7.83],"fileName":"marker-ridge"}]}""")
        tapFirstTripInHistory(main, R.id.deleteButton)
        val photos = UploadDataHolder.getInstance().getUploadData()!!.photoData!!
        assertEquals(listOf(result.getStringExtra("temp_path")), photos.photoEntries.map { it.path })
        val point = photos.imagePoints.single()
        // The image name is the trip's fileName with ".jpg"; the description is the marker's
        // title.
        assertEquals(listOf("marker-ridge.jpg", "Waterfall"), listOf(point.imgName, point.description))
        // The tolerance covers the long press going through screen pixels to the map.
        assertEquals(46.55, point.lat, 1e-4)
        assertEquals(7.85, point.lon, 1e-4)
    }
}
