package altitude.alarm.erol.apps

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import search.GeoResponse
import server.trails.TrailsServer

/**
 * Robolectric runs the activities on the JVM, so each screen is built and driven in-process.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private var server: TrailsServer? = null

    @After
    fun tearDown() {
        // Signing out after each test lets the next test start signed out. The trails server is
        // stopped only when a test started one.
        FirebaseAuth.getInstance().signOut()
        GoogleSignInClient().signOut()
        server?.stop()
    }

    /** The account page as a user reaches it: the main screen's History button, then History's account button. */
    private fun openAccountPage(): account_page {
        // Location is granted before the main screen is built, so its setup finds the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        main.binding.menuButton.performClick()
        // Each screen is built from the intent its parent started, following the path a user's
        // taps would take.
        val history = Robolectric.buildActivity(History::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        history.findViewById<View>(R.id.btn_account)!!.performClick()
        return Robolectric.buildActivity(account_page::class.java, shadowOf(history).nextStartedActivityForResult.intent)
            .setup().visible().get()
    }

    /** Taps Google's sign-in button and picks the account on the sign-in screen (a test's own answer to it), or with no
     * [uid] cancels that screen. */
    private fun signIn(account: account_page, uid: String?) {
        (account.findViewById<ViewGroup>(R.id.button_sign_in)!!).getChildAt(0).performClick()
        // The sign-in screen never runs; its result is handed straight back to the account page.
        val request = shadowOf(account).nextStartedActivityForResult
        if (uid == null) shadowOf(account).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        else shadowOf(account).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("idToken", uid).putExtra("displayName", "Ann Hiker"))
        // Lets sign-in work posted to the main looper finish before the caller asserts.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Presses delete, then confirms with the positive button of the dialog it opens.
     */
    private fun confirmDelete(account: account_page) {
        account.findViewById<View>(R.id.button_delete_account)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }


    /**
     * Walks the whole view tree, because the message may appear in any TextView on the page.
     */
    private fun shownText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shownText(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun aUserSignsInAndOutOnTheAccountPage() {
        val account = openAccountPage()
        // A cancelled sign-in leaves the page signed out with its spinner stopped.
        signIn(account, null)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(View.GONE, account.findViewById<View>(R.id.progBar)!!.visibility)
        signIn(account, "hiker-d")
        assertEquals("hiker-d", FirebaseAuth.getInstance().uid)
        assertEquals("Ann Hiker", account.findViewById<TextView>(R.id.status_text)!!.text.toString())
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.button_delete_account)!!.visibility)
        // The page returns the signed-in user's id to the screen that opened it.
        assertEquals("hiker-d", shadowOf(account).resultIntent.getStringExtra("userID"))

        account.findViewById<View>(R.id.button_sign_out)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.button_sign_in)!!.visibility)
        assertEquals(View.GONE, account.findViewById<View>(R.id.button_sign_out)!!.visibility)
        // After sign-out, the page's result goes back to cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(account).resultCode)
    }

    @Test
    fun deletingTheAccountDeletesTheUserAndTheirDataOnTheTrailsServer() {
        // Starts a local trails server at the configured base address, with one trail for this
        // user that should be deleted.
        server = TrailsServer.start(RuntimeEnvironment.getApplication().getString(R.string.trails_api_base_url))
        server!!.addTrail("hiker-e", GeoResponse.SearchItem().apply { fileName = "ridge-e.json" })
        val account = openAccountPage()
        signIn(account, "hiker-e")
        confirmDelete(account)

        // Deletion completes asynchronously, so the test waits for the success toast before
        // checking the server.
        waitFor { ShadowToast.getTextOfLatestToast() == account.getString(R.string.delete_data_success) }
        assertTrue(server!!.trailsOf("hiker-e").isEmpty())
        // The Firebase user is removed as well as the server data.
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(View.GONE, account.findViewById<View>(R.id.button_delete_account)!!.visibility)
    }

    @Test
    fun whenTheServerCannotDeleteTheDataTheUserIsTold() {
        // No trails server is started here, so the delete request cannot succeed.
        val account = openAccountPage()
        signIn(account, "hiker-f")
        confirmDelete(account)

        // The failure text appears on the page, and no success toast may follow.
        waitFor { shownText(account.window.decorView, account.getString(R.string.error_while_deleting)) }
        assertNotEquals(account.getString(R.string.delete_data_success), ShadowToast.getTextOfLatestToast())
    }
}
