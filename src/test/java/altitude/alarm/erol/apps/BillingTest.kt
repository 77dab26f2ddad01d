package altitude.alarm.erol.apps

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import altitude.alarm.erol.apps.bill.BillManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import premium.PremiumState

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        // Store and PremiumState are static and outlive the test, so a purchase must be undone
        // here.
        Store.clear()
        PremiumState.setPurchased(false)
    }

    /** The main screen as the launcher starts it; its billing connection answers on the main thread. */
    private fun startMain(): activity_main {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(activity_main::class.java).setup().visible().get()
        // Delivers the billing connection's answer before any check reads the paid state.
        ShadowLooper.idleMainLooper()
        return main
    }

    private fun assertPaid(main: activity_main, paid: Boolean) {
        assertEquals(paid, main.adsDisabled)
        assertEquals(if (paid) View.GONE else View.VISIBLE, main.binding.adView.visibility)
        assertEquals(paid, PremiumState.isPurchased())
        // The default is the opposite of the expected value, so a missing key fails either way.
        assertEquals(paid, prefs.getBoolean("has_pro", !paid))
        assertEquals(paid, prefs.getBoolean("isPremium", !paid))
    }

    @Test
    fun buyOnTheAccountPageOpensThePaywallWithTheStorePricesAndThePlanIsBoughtThroughTheStore() {
        // Prices are in micros: 4,990,000 is $4.99, and 30,000,000 is $30.00.
        Store.offer("subs_access_altlas_1_month_online_b", BillingClient.SkuType.SUBS, 4_990_000, "USD", "$4.99")
        Store.offer("subs_access_altlas_12_month_online_b", BillingClient.SkuType.SUBS, 30_000_000, "USD", "$30.00")
        val main = startMain()
        main.binding.menuButton.performClick()
        val historyStart = shadowOf(main).nextStartedActivityForResult
        val history = Robolectric.buildActivity(History::class.java, historyStart.intent).setup().get()
        history.findViewById<View>(R.id.btn_account)!!.performClick()
        val accountStart = shadowOf(history).nextStartedActivityForResult
        val account = Robolectric.buildActivity(account_page::class.java, accountStart.intent).setup().get()
        account.findViewById<View>(R.id.inapp_layout)!!.performClick()
        val paywallStart = shadowOf(account).nextStartedActivityForResult
        assertEquals(29, paywallStart.requestCode)

        val paywall = Robolectric.buildActivity(promote_inapp::class.java, paywallStart.intent).setup().get()
        assertEquals("$4.99/month", paywall.findViewById<TextView>(R.id.textViewOnlineMonthly)!!.text.toString())
        // $30.00 spread over 12 months is $2.50 a month.
        assertEquals("$2.50 / month", paywall.findViewById<TextView>(R.id.textViewOnlineYearly)!!.text.toString())
        paywall.findViewById<View>(R.id.card0)!!.performClick()
        assertEquals("Billed $30.00 a year", paywall.findViewById<TextView>(R.id.promotion_plan_price)!!.text.toString())
        paywall.findViewById<View>(R.id.promotion_plan_buy_button)!!.performClick()

        // The chosen plan goes back through the account page and History to the main screen, which buys it.
        shadowOf(account).receiveResult(paywallStart.intent, shadowOf(paywall).resultCode, shadowOf(paywall).resultIntent)
        shadowOf(history).receiveResult(accountStart.intent, shadowOf(account).resultCode, shadowOf(account).resultIntent)
        shadowOf(main).receiveResult(historyStart.intent, shadowOf(history).resultCode, shadowOf(history).resultIntent)
        ShadowLooper.idleMainLooper()
        // Nothing is paid until the store confirms the purchase.
        assertPaid(main, false)
        assertEquals("subs_access_altlas_12_month_online_b", Store.confirmPurchase())
        ShadowLooper.idleMainLooper()
        assertEquals(main.getString(R.string.verified_purchsed), ShadowToast.getTextOfLatestToast())

        assertTrue(prefs.getBoolean("subs_access_altlas_12_month_online_b", false))
        assertPaid(main, true)
    }

    @Test
    fun withNothingBoughtTheUserStaysUnpaidAndSeesAds() {
        val main = startMain()
        assertPaid(main, false)
        main.binding.menuButton.performClick()
        // The extra's default is true, so an absent extra fails this check too.
        assertFalse(shadowOf(main).nextStartedActivityForResult.intent.getBooleanExtra("ads", true))
    }

    @Test
    fun aHeldPlanIsStoredOnConnectingAndClearedOnceItHasEnded() {
        Store.hold("subs_access_altlas_1_month_all", BillingClient.SkuType.SUBS)
        val main = startMain()
        assertTrue(prefs.getBoolean("subs_access_altlas_1_month_all", false))
        assertPaid(main, true)

        // With nothing held, a fresh connection must clear the stored plan and the paid state.
        Store.clear()
        BillManager(main).startConnection()
        ShadowLooper.idleMainLooper()
        assertFalse(prefs.getBoolean("subs_access_altlas_1_month_all", true))
        assertPaid(main, false)
    }

    @Test
    fun aPayingUsersAccountPageShowsPremiumAndBuyOpensTheStoresSubscriptions() {
        Store.hold("subs_access_altlas_12_month_all", BillingClient.SkuType.SUBS)
        val main = startMain()
        main.binding.menuButton.performClick()
        val history = Robolectric.buildActivity(History::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        assertEquals(View.GONE, history.findViewById<View>(R.id.adView)!!.visibility)
        history.findViewById<View>(R.id.btn_account)!!.performClick()
        val account = Robolectric.buildActivity(account_page::class.java, shadowOf(history).nextStartedActivityForResult.intent)
            .setup().get()
        assertEquals(account.getString(R.string.premium_active), account.findViewById<TextView>(R.id.subtitle_text)!!.text.toString())
        assertEquals(View.GONE, account.findViewById<View>(R.id.buymsg)!!.visibility)

        account.findViewById<View>(R.id.inapp_layout)!!.performClick()
        val opened = shadowOf(account).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://play.google.com/store/account/subscriptions", opened.dataString)
    }

    @Test
    fun theSetAdsBroadcastShowsTheBannerAgain() {
        // A one-time in-app product also counts as paid.
        Store.hold("premium_access_altimeter_alarm_81090", BillingClient.SkuType.INAPP)
        val main = startMain()
        assertPaid(main, true)

        LocalBroadcastManager.getInstance(main)
            .sendBroadcast(Intent("bm").putExtra("bm_type", BarometerService.MessageType.SET_ADS))
        ShadowLooper.idleMainLooper()
        assertFalse(main.adsDisabled)
        assertEquals(View.VISIBLE, main.binding.adView.visibility)
    }
}
