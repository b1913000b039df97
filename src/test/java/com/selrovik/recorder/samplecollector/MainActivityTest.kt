/*
 * Drives MainActivity under Robolectric through its start routing, onboarding, drawer switches,
 * network receiver and about and privacy screens, and reads the results from the
 * "recorderSharedPrefs" preferences and the nav controller's current destination. The top-level
 * helpers are used in order. returningUser writes the stored state first. launch then starts the
 * server, resets the view model factory, grants permissions and builds the activity. idle advances
 * the paused main looper so that posted navigation and broadcasts run. destination turns the
 * destination id into its resource entry name, so tests compare strings such as "nav_recorder".
 * The helpers are internal so that QrLoginTest can reuse them.
 */
package com.selrovik.recorder.samplecollector

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selrovik.recorder.samplecollector.network.NetworkBroadcastReceiver
import com.selrovik.recorder.samplecollector.network.NetworkState
import com.selrovik.recorder.samplecollector.ui.recorder.RecorderViewModel
import io.anyline.AnylineSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * A getter rather than a stored value, so each read returns the Application of the Robolectric
 * test that is currently running.
 */
internal val app get() = RuntimeEnvironment.getApplication()
/**
 * Mode 0 is MODE_PRIVATE, and the file name must match the one the activity reads, or the flags
 * written here would not reach it.
 */
internal val prefs get() = app.getSharedPreferences("recorderSharedPrefs", 0)

/** Marks onboarding done (not the first start) and the login state, as a returning user left them. */
internal fun returningUser(loggedIn: Boolean, project: String = "demo") = prefs.edit()
    .putBoolean("completed_onboarding", true).putBoolean("first_start", false)
    .putBoolean("isLoggedIn", loggedIn).putString("project_id", project).commit()

/**
 * Starts MainActivity as the user does (camera and storage granted), with the trainer server up.
 * The view model factory singleton keeps the first test's Application (one per process on a device,
 * one per test here), so it is dropped first.
 */
internal fun launch(intent: Intent? = null): ActivityController<MainActivity> {
    // Reading url starts the server lazily and sets its system property before the activity can
    // reach the REST service; the value itself is discarded.
    TestServer.url
    // Clears the private static sInstance by reflection; otherwise the factory would keep building
    // view models against an earlier test's Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    // Permissions are granted before the activity is built, so it finds them already held during
    // creation.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // setup() runs the lifecycle up to resumed, and the following idle() lets redirects posted
    // during start, such as onboarding or login routing, finish.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
}

/**
 * idleFor moves the main looper's clock forward and runs every task that falls due within that
 * time (500 ms by default).
 */
internal fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * The !! throws if the graph has no current destination yet; the result is an entry name such as
 * "nav_about".
 */
internal fun MainActivity.destination(): String =
    resources.getResourceEntryName(findNavController(R.id.nav_host_fragment).currentDestination!!.id)

/**
 * performIdentifierAction triggers the item as a tap would, through the NavigationView's selection
 * listener; idle lets the navigation it starts complete.
 */
internal fun MainActivity.drawer(item: Int) {
    findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    idle()
}

/**
 * Items with a toggle carry an action view holding R.id.drawer_switch; actionView!! fails for
 * items that have none.
 */
private fun MainActivity.drawerSwitch(item: Int): Switch =
    findViewById<NavigationView>(R.id.nav_view).menu.findItem(item).actionView!!.findViewById(R.id.drawer_switch)

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startKeepsUuidInitsSdkAndWiresDrawerAndNetwork() {
        returningUser(loggedIn = true)
        // Collection is switched off before the launch, so the later reflective check shows that
        // the start switched it back on.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
        val activity = launch().get()
        // The "" default makes the isNotEmpty check fail when the start wrote no uuid.
        val uuid = prefs.getString("uuid", "")!!
        assertTrue(uuid.isNotEmpty())
        // A second launch over the same preferences; the equality below shows that an existing
        // uuid is kept, not regenerated.
        launch()
        assertEquals(uuid, prefs.getString("uuid", ""))

        // Reads the private collectionEnabled field by reflection, since the test checks the
        // flag's actual value.
        assertTrue(FirebaseCrashlytics::class.java.getDeclaredField("collectionEnabled")
            .apply { isAccessible = true }.getBoolean(FirebaseCrashlytics.getInstance()))
        assertSame(app, AnylineSDK.getApplicationContext())

        // Both the receiver class and CONNECTIVITY_ACTION must match, so an unrelated receiver of
        // the same type does not count.
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.broadcastReceiver is NetworkBroadcastReceiver && it.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)
        })
        assertEquals("nav_recorder", activity.destination())
        activity.drawer(R.id.nav_about)
        assertEquals("nav_about", activity.destination())
    }

    @Test
    fun firstStartRoutesThroughOnboardingProfileAndLogin() {
        // No preferences are written, so this is a first start and routing goes to the onboarding
        // slideshow.
        val activity = launch().get()
        assertEquals("nav_slideshow", activity.destination())
        val nav = activity.findNavController(R.id.nav_host_fragment)
        val seen = mutableListOf<String>()
        // A Navigation listener is called at once with the current destination when it is added,
        // which is why "nav_slideshow" heads the expected list.
        nav.addOnDestinationChangedListener { _, d, _ -> seen += activity.resources.getResourceEntryName(d.id) }
        prefs.edit().putBoolean("completed_onboarding", true).commit() // as the agreement's accept does
        nav.navigate(R.id.action_global_nav_recorder)
        idle()
        // The recorder passes on to profile and then login because isLoggedIn was never set.
        assertEquals(listOf("nav_slideshow", "nav_recorder", "nav_profile", "nav_login"), seen)
        // The default of true makes this fail unless the pass through the recorder wrote
        // first_start as false.
        assertFalse(prefs.getBoolean("first_start", true))

        // Relaunches over the stored flags: a logged-out returning user ends on login, a logged-in
        // one stays on the recorder.
        returningUser(loggedIn = false)
        assertEquals("nav_login", launch().get().destination())
        returningUser(loggedIn = true)
        assertEquals("nav_recorder", launch().get().destination())
    }

    @Test
    fun onboardingHasSixPagesThenTheAgreementCompletesIt() {
        val activity = launch().get()
        // Three seconds lets the onboarding screen finish its posted setup before touches are
        // sent.
        idle(3000)
        assertEquals("nav_slideshow", activity.destination())
        // The first child of the leanback onboarding content container is the view that takes page
        // swipes.
        val slides = activity.findViewById<ViewGroup>(androidx.leanback.R.id.content_container).getChildAt(0)
        val startButton = activity.findViewById<View>(androidx.leanback.R.id.button_start)
        // Five swipes move from the first page to the sixth, and the start button must stay hidden
        // on every page before the last.
        repeat(5) {
            assertFalse(startButton.isShown)
            val t = SystemClock.uptimeMillis()
            for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 250f, MotionEvent.ACTION_UP to 100f))
                // Event times come from the x positions: down at t, move at t+50 ((400-250)/3) and
                // up at t+100 ((400-100)/3), a 300 px leftward drag at y=100.
                slides.dispatchTouchEvent(MotionEvent.obtain(t, t + (400 - x.toLong()) / 3, action, x, 100f, 0)) // swipe left
            // 1100 ms lets each page change settle before the next visibility check.
            idle(1100)
        }
        assertTrue(startButton.isShown)
        startButton.performClick()
        idle()
        assertEquals("nav_privacy_agreement", activity.destination())
        activity.findViewById<View>(R.id.btn_accept).performClick()
        idle()
        assertTrue(prefs.getBoolean("completed_onboarding", false))
        assertEquals("nav_login", activity.destination()) // recorder, then profile and login

        returningUser(loggedIn = true)
        val again = launch().get()
        // The toolbar's onboarding action reopens the slideshow even for a logged-in returning
        // user.
        again.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_onboarding, 0)
        idle()
        assertEquals("nav_slideshow", again.destination())
    }

    @Test
    fun drawerSwitchesAreSavedAndMobileDataAllowsUploadOnMobileNetwork() {
        returningUser(loggedIn = true)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The active network is made cellular-only before the launch, so automatic upload is
        // impossible until mobile data is allowed.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR) })
        val controller = launch()
        val activity = controller.get()
        val viewModel = ViewModelProvider(activity)[RecorderViewModel::class.java]
        // A real broadcast reaches the NetworkBroadcastReceiver registered at start, so the view
        // model sees the cellular state.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
        assertFalse(viewModel.getAutoUploadPossible())
        // Automatic upload is switched on, then mobile data; only with both on is upload possible
        // on the cellular network.
        activity.drawerSwitch(R.id.automatic_upload).performClick()
        activity.drawerSwitch(R.id.mobile_data).performClick()
        assertTrue(viewModel.getAutoUploadEnabled())
        assertTrue(viewModel.getAutoUploadPossible())
        // A full teardown, so the next launch has to read the switch states back from storage.
        controller.pause().stop().destroy()

        val next = launch().get()
        assertTrue(next.drawerSwitch(R.id.automatic_upload).isChecked)
        assertTrue(next.drawerSwitch(R.id.mobile_data).isChecked)
        assertTrue(ViewModelProvider(next)[RecorderViewModel::class.java].getMobileDataUploadEnabled())
    }

    // The receiver's state per active network
    @Test
    fun networkStateFollowsTheActiveTransports() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetwork
        // Sets the active network's transports, calls the receiver directly and returns the state
        // it publishes through the companion's LiveData.
        fun stateWith(vararg transports: Int): NetworkState? {
            // With no transports, the default network is also marked inactive, the no-connection
            // case.
            if (transports.isEmpty()) shadowOf(cm).setDefaultNetworkActive(false)
            shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance()
                .also { c -> transports.forEach { shadowOf(c).addTransportType(it) } })
            // Calling onReceive directly avoids depending on registration, which the first test
            // already covers.
            NetworkBroadcastReceiver().onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            idle()
            return NetworkBroadcastReceiver.networkState.value
        }
        assertEquals(NetworkState.STATUS_WIFI_ON, stateWith(NetworkCapabilities.TRANSPORT_WIFI))
        assertEquals(NetworkState.STATUS_DATA_ON, stateWith(NetworkCapabilities.TRANSPORT_CELLULAR))
        assertEquals(NetworkState.STATUS_WIFI_ON_DATA_ON,
            stateWith(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR))
        // A Bluetooth-only network counts as neither Wi-Fi nor data.
        assertEquals(NetworkState.STATUS_WIFI_OFF_DATA_OFF, stateWith(NetworkCapabilities.TRANSPORT_BLUETOOTH))
        // Cellular is checked again after the Bluetooth case, which shows the state is recomputed
        // on each call, not carried over.
        assertEquals(NetworkState.STATUS_DATA_ON, stateWith(NetworkCapabilities.TRANSPORT_CELLULAR))
        assertEquals(NetworkState.STATUS_WIFI_OFF_DATA_OFF, stateWith())
    }

    @Test
    fun aboutShowsVersionAndMailsUsPrivacyPolicyLinksAndMailsTheUuid() {
        returningUser(loggedIn = true)
        // Registers an activity for the SENDTO mailto intent, so the package manager reports an
        // app that can handle mail.
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        shadowOf(app.packageManager).addResolveInfoForIntent(mail,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "Mail" } })
        val activity = launch().get()
        val started = shadowOf(activity)
        activity.drawer(R.id.nav_about)
        assertEquals("App version: 1.0", activity.findViewById<TextView>(R.id.tv_app_version).text.toString())
        activity.findViewById<View>(R.id.contact_us).performClick()
        // nextStartedActivity removes and returns the oldest intent the activity started, so each
        // call consumes one.
        started.nextStartedActivity.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("mailto", it.data!!.scheme)
            assertEquals(activity.getString(R.string.anyline_email), it.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        }

        activity.drawer(R.id.nav_privacy_policy)
        // Opened from the drawer, the privacy policy hides the accept button that the onboarding
        // path shows.
        assertFalse(activity.findViewById<View>(R.id.btn_accept).isShown)
        val text = activity.findViewById<TextView>(R.id.tv_privacy_policy)
        val spanned = text.text as Spanned
        // Sorting by start offset puts the clickable spans in text order; the destructuring needs
        // at least two spans.
        val (policy, forget) = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).sortedBy { spanned.getSpanStart(it) }
        assertTrue(spanned.substring(spanned.getSpanStart(policy), spanned.getSpanEnd(policy)).contains("Privacy Policy"))
        policy.onClick(text)
        assertEquals(Intent.ACTION_VIEW, started.nextStartedActivity.action)
        assertEquals("write us an email", spanned.substring(spanned.getSpanStart(forget), spanned.getSpanEnd(forget)))
        forget.onClick(text)
        // The "write us an email" span starts a chooser, and the mail intent itself is carried in
        // EXTRA_INTENT.
        val chosen = started.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, chosen.action)
        // The mail body must contain the stored uuid.
        assertTrue(chosen.getStringExtra(Intent.EXTRA_TEXT)!!.contains(prefs.getString("uuid", "")!!))
    }
}
