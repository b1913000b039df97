/*
 * Robolectric tests of logging in through a magic link, logging out from the profile screen, and
 * the retry behaviour of RetryCallback. Most tests first set up a returning user with
 * returningUser, launch MainActivity (optionally with the view intent built by link, which carries
 * project, key and customer parameters) and then check the navigation destination, the login view
 * model's state and the shared preferences. In these tests the key demo-key ends in a login and
 * wrong-key ends in INVALID_AUTHENTICATION.
 */
package com.selrovik.recorder.samplecollector

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.selrovik.recorder.samplecollector.data.RestAPIService
import com.selrovik.recorder.samplecollector.data.RetryCallback
import com.selrovik.recorder.samplecollector.ui.login.LoginViewModel
import com.selrovik.recorder.samplecollector.ui.login.LoginViewModel.AuthenticationState
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import retrofit2.Call
import retrofit2.Response
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {

    private fun link(key: String) = Intent(Intent.ACTION_VIEW,
        Uri.parse("https://recorder.selrovik.com/login?projectId=demo&token=$key&customerId=c1"))

    /**
     * Reads the current authentication state from the LoginViewModel scoped to this activity.
     */
    private fun MainActivity.loginState() = ViewModelProvider(this)[LoginViewModel::class.java].authenticationState.value

    @Test
    fun magicLinkLogsInWithTheKeyTheTrainerAccepts() {
        returningUser(loggedIn = false, project = "defaultProject")
        val activity = launch(link("demo-key")).get()
        // A pace of 5 ms of clock per 10 ms of real time lets replies from the local server arrive
        // before timed steps in the app fire.
        Await.until(5) { activity.destination() == "nav_recorder" }
        assertEquals(AuthenticationState.AUTHENTICATED, activity.loginState())
        assertTrue(prefs.getBoolean("isLoggedIn", false))
        assertEquals("demo", prefs.getString("project_id", ""))
        assertEquals("c1", prefs.getString("customerId", ""))
        val context = JSONObject(prefs.getString("ProjectContext", "")!!)
        assertEquals("demo-key", context.getString("apiKey"))
        assertEquals(TestServer.url, context.getString("apiUrl"))
    }

    // The app's handling of a refused key
    @Test
    fun refusedMagicLinkKeyLeavesTheUserLoggedOut() {
        returningUser(loggedIn = false, project = "defaultProject")
        val activity = launch(link("wrong-key")).get()
        Await.until(5) { activity.loginState() == AuthenticationState.INVALID_AUTHENTICATION }
        // The extra idle runs whatever was posted after the state change, so the preferences and
        // destination checked below have settled.
        idle()
        assertFalse(prefs.getBoolean("isLoggedIn", true))
        assertEquals("defaultProject", prefs.getString("project_id", ""))
        assertEquals("nav_magic_login", activity.destination())
    }

    @Test
    fun magicLinkOfAnotherProjectAsksThenSwitchesProject() {
        returningUser(loggedIn = true, project = "other")
        val activity = launch(link("demo-key")).get()
        // A logged-in user of another project stays on the profile with a warning dialog, and the
        // stored project does not change until the warning is confirmed.
        assertEquals("nav_profile", activity.destination())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.project_warning),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("other", prefs.getString("project_id", ""))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNotEquals("nav_login", activity.destination()) // Confirm's logout opens the magic login
        Await.until(5) { prefs.getBoolean("isLoggedIn", false) && activity.destination() == "nav_recorder" }
        val end = System.currentTimeMillis() + 2500 // the profile logs in once more after its 1 s pause
        // The condition only watches real time, so this is a paced wait that keeps the looper
        // running for about 2.5 s before the final checks.
        Await.until(5) { System.currentTimeMillis() > end }
        assertEquals("nav_recorder", activity.destination())
        assertEquals("demo", prefs.getString("project_id", ""))
        assertEquals("demo-key", prefs.getString("apiKey", ""))
    }

    // Cancel ends the magic-link entry, so a later logout leads to the plain login
    @Test
    fun cancelledMagicLinkWarningThenLogoutLeadsToLogin() {
        returningUser(loggedIn = true, project = "other")
        val activity = launch(link("demo-key")).get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        activity.findViewById<TextView>(R.id.btn_logout).performClick()
        idle()
        assertEquals("nav_login", activity.destination())
    }

    // A link of the project already open asks nothing and ends the magic-link entry too
    @Test
    fun magicLinkOfTheOpenProjectThenLogoutLeadsToLogin() {
        returningUser(loggedIn = true)
        val activity = launch(link("demo-key")).get()
        assertEquals("nav_profile", activity.destination())
        // No dialog was shown, because the link's project matches the one already open.
        assertEquals(null, ShadowDialog.getLatestDialog())
        activity.findViewById<TextView>(R.id.btn_logout).performClick()
        idle()
        assertEquals("nav_login", activity.destination())
    }

    @Test
    fun profileShowsTheProjectAndLogoutLeadsToLogin() {
        returningUser(loggedIn = true)
        prefs.edit().putString("projectTitle", "Demo project").putString("apiKey", "demo-key").commit()
        val activity = launch().get()
        activity.drawer(R.id.nav_profile)
        assertEquals("demo", activity.findViewById<TextView>(R.id.tv_project).text.toString())
        assertEquals("Demo project", activity.findViewById<TextView>(R.id.tv_project_title).text.toString())
        activity.findViewById<TextView>(R.id.btn_logout).performClick()
        idle()
        assertEquals("nav_login", activity.destination())
        assertFalse(prefs.getBoolean("isLoggedIn", true))
        // Logout stores the key as an empty string rather than removing it; a removed key would
        // return the default null instead.
        assertEquals("", prefs.getString("apiKey", null))
    }

    // The magic login screen opened with no link, by a logged-in user, leaves for the recorder
    @Test
    fun magicLoginScreenWithoutALinkOpensTheRecorder() {
        returningUser(loggedIn = true)
        val activity = launch().get()
        // Navigating straight to the magic login, with no link intent, takes the screen's own path
        // for a logged-in user.
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_global_nav_magic_login)
        idle()
        assertEquals("nav_recorder", activity.destination())
    }

    // RetryCallback (the upload's PUT uses it): three retries after the first failure, then it gives up
    // and tells its onFailure
    @Test
    fun retryCallbackRetriesThreeTimesThenGivesUp() {
        // Read only for its side effects; the value is discarded.
        TestServer.url
        // Binds a loopback socket to a free port and closes it when the use block ends, leaving a
        // port that nothing listens on.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        var failures = 0
        var told = 0
        RestAPIService.RetrofitApi.retrofitService.putUpload("http://127.0.0.1:$closedPort/upload/f/IMG.jpg",
            RequestBody.create(MediaType.parse("image/jpeg"), ByteArray(1))
        ).enqueue(object : RetryCallback<Void>() {
            // This assigns the callback's onFailure property, the lambda RetryCallback calls when
            // it gives up, not the overridden onFailure method below.
            init { onFailure = { told++ } }
            override fun onResponse(call: Call<Void>, response: Response<Void>) = fail("no server there")
            override fun onFailure(call: Call<Void>, t: Throwable) {
                failures++
                super.onFailure(call, t)
            }
        })
        // Four failures are the first attempt plus three retries.
        Await.until(5) { failures == 4 }
        // The pause and idle give any further retry time to show up, so the checks below prove
        // there is no fifth attempt and that the give-up lambda ran exactly once.
        Thread.sleep(200)
        idle()
        assertEquals(4, failures)
        assertEquals(1, told)
    }
}
