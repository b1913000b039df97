/*
 * Hosts the app's navigation graph and side drawer, keeps a per-install UUID and two upload
 * preferences, and feeds network conditions into the recorder view model. onCreate loads the saved
 * switch states into RecorderViewModel and wires the drawer switches to flip them. It also
 * installs a destination listener that sets the toolbar, the drawer lock and the onboarding action
 * for each screen. While the activity is resumed, a receiver on the application context updates
 * NetworkBroadcastReceiver.networkState, and each change recomputes upload availability; onPause
 * unregisters the receiver and writes the switches back. Incoming dynamic links send the user
 * either to the profile or to the magic login screen.
 */
package com.selrovik.recorder.samplecollector

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Switch

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.selrovik.recorder.samplecollector.network.NetworkBroadcastReceiver
import com.selrovik.recorder.samplecollector.network.NetworkState
import com.selrovik.recorder.samplecollector.ui.login.LoginViewModel
import com.selrovik.recorder.samplecollector.ui.recorder.RecorderViewModel
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

import io.anyline.AnylineSDK

import java.util.UUID

/**
 * Main activity.
 *
 * This activity initializes the navController with the layout, sets up our layouts with the navController
 * and handles logic of the drawer (side navigation) ,which is not handled by the navController.
 *
 * Additionally, we start here with the network monitoring.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /****************************************************************************
     * Properties
     */
    companion object {
        /**
         * Request code passed to requestPermissions and matched in onRequestPermissionsResult; a
         * result with any other code finishes the activity.
         */
        const val PERMISSIONS_REQUEST = 99
    }

    /**
     * Marks recorder, login and profile as top-level destinations, which show the drawer icon
     * instead of an up arrow; built in onCreate and read by onSupportNavigateUp.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var navController: NavController
    private lateinit var navView: NavigationView
    /**
     * Set only when onCreateOptionsMenu runs, so the destination listener reaches it through safe
     * calls in case a destination change arrives before the options menu exists.
     */
    private var menu: Menu? = null

    /**
     * Scoped to this activity, so any fragment that asks the activity's ViewModelProvider for
     * RecorderViewModel gets this same instance.
     */
    private val recorderViewModel by lazy { ViewModelProvider(this).get(RecorderViewModel::class.java) }
    private val loginViewModel by lazy { ViewModelProvider(this).get(LoginViewModel::class.java) }

    /**
     * Mirrors the recorder's recording LiveData; the onboarding action checks it so the slideshow
     * can't be opened mid-recording.
     */
    private var isRecording: Boolean = false
    /**
     * Assigned at the start of onCreate, so the later non-null assertions on it hold after that
     * point.
     */
    private var sharedPreferences: SharedPreferences? = null

    private lateinit var autoUploadSwitch: Switch
    private lateinit var mobileDataSwitch: Switch
    /**
     * One receiver per activity, registered in onResume and unregistered in onPause.
     */
    private val networkBroadCastReceiver = NetworkBroadcastReceiver()

    /****************************************************************************
     * Activity Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Holds the uuid, both upload switches, login state, the onboarding flag and magic-link
        // credentials under the keys used below.
        sharedPreferences = getSharedPreferences("recorderSharedPrefs", Context.MODE_PRIVATE)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)

        navView = findViewById(R.id.nav_view)
        navController = findNavController(R.id.nav_host_fragment)

        // Both drawer items inflate an action view with the same switch id, so each switch is
        // looked up inside its own item's action view.
        autoUploadSwitch =
            navView.menu.findItem(R.id.automatic_upload).actionView.findViewById<Switch>(R.id.drawer_switch)
        mobileDataSwitch =
            navView.menu.findItem(R.id.mobile_data).actionView.findViewById<Switch>(R.id.drawer_switch)

        // check if uuid is given
        val userUuid: String? = sharedPreferences?.getString("uuid", "")
        // The default is an empty string, so a missing key and a stored empty value both lead to a
        // new random UUID; once it is written, later launches reuse it.
        if (userUuid.isNullOrEmpty()) {
            // create new uuid
            val uuid = UUID.randomUUID().toString()
            sharedPreferences?.let {
                with(it.edit()) {
                    putString("uuid", uuid)
                    apply()
                }
            }
        }

        // Both preferences default to false, so a fresh install starts with automatic upload and
        // mobile-data upload turned off.
        recorderViewModel.setAutoUploadEnabled(
            sharedPreferences!!.getBoolean("autoUploadEnabled", false))
        recorderViewModel.setMobileDataUploadEnabled(
            sharedPreferences!!.getBoolean("mobileUploadEnabled", false))

        // Only a true value touches the switch; otherwise it keeps its layout default.
        if (recorderViewModel.getAutoUploadEnabled()) {
            autoUploadSwitch.isChecked = true
        }
        if (recorderViewModel.getMobileDataUploadEnabled()) {
            mobileDataSwitch.isChecked = true
        }

        // Flips the view model flag instead of reading isChecked, relying on the switch having
        // been set from the same flag above, then recomputes availability with the new setting.
        autoUploadSwitch.setOnClickListener {
            recorderViewModel.setAutoUploadEnabled(!recorderViewModel.getAutoUploadEnabled())
            checkAutoUploadConditions()
        }

        /************************************************
         * Crash Analytics
         */

        val crashlytics = FirebaseCrashlytics.getInstance()
        // Crash reporting is switched on at every start.
        crashlytics.setCrashlyticsCollectionEnabled(true)

        /************************************************
         * AnylineSDK init
         */
        AnylineSDK.init(getString(R.string.anyline_license), this) // initialize Anyline SDK

        /************************************************
         * Mobile Data
         */
        mobileDataSwitch.setOnClickListener {
            // This flag matters to checkAutoUploadConditions because a mobile-data connection
            // counts as uploadable only while it is true.
            recorderViewModel.setMobileDataUploadEnabled(!recorderViewModel.getMobileDataUploadEnabled())
            checkAutoUploadConditions()
        }

        /************************************************
         * Define drawer status (enabled/disabled) depending on whether we are recording or not.
         */
        recorderViewModel.isRecording().observe(this, androidx.lifecycle.Observer {
            // While recording, the drawer is locked closed so the user can't navigate away; when
            // recording stops, the drawer is unlocked again.
            isRecording = it
            if (isRecording) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
        })

        /************************************************
         * Define behaviour for each destination
         */
        navController.addOnDestinationChangedListener { _, nd: NavDestination, _ ->
            val recorderDrawer = navView.menu.findItem(R.id.nav_recorder)

            // Each branch sets the lock mode and toolbar visibility explicitly; otherwise the
            // previous destination's settings would carry over.
            when (nd.id) {
                R.id.nav_recorder -> {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    // The recorder entry is hidden on login and shown again on recorder and
                    // unlisted destinations; slideshow and privacy agreement leave it unchanged.
                    if (!recorderDrawer.isVisible) {
                        recorderDrawer.isVisible = true
                    }
                    toolbar.visibility = View.VISIBLE
                    menu?.findItem(R.id.action_onboarding)?.isVisible = true
                }

                // Slideshow and privacy agreement run full-screen, with no toolbar and a drawer
                // that can't be swiped open.
                R.id.nav_slideshow -> {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    toolbar.visibility = View.GONE
                }

                // Before login, the recorder entry is removed from the drawer and the onboarding
                // action is hidden.
                R.id.nav_login -> {
                    if (recorderDrawer.isVisible) {
                        recorderDrawer.isVisible = false
                    }
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    toolbar.visibility = View.VISIBLE
                    menu?.findItem(R.id.action_onboarding)?.isVisible = false
                }

                R.id.nav_privacy_agreement -> {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                    toolbar.visibility = View.GONE
                }

                else -> {
                    // Any other destination gets the default layout: recorder entry visible,
                    // drawer unlocked, toolbar shown, onboarding action hidden.
                    if (!recorderDrawer.isVisible) {
                        recorderDrawer.isVisible = true
                    }
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    toolbar.visibility = View.VISIBLE
                    menu?.findItem(R.id.action_onboarding)?.isVisible = false
                }
            }
        }

        // handle drawer listener if app is running on Lollipop (API 21 or 22)
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
            Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
        ) {
            // On API 21 and 22 checkPermissions is skipped, so setupWithNavController never runs
            // and this activity's own listener handles drawer taps.
            navView.setNavigationItemSelectedListener(this)
        }

        // Consumes taps on the automatic-upload row itself so they don't go on to item selection;
        // the setting changes only through its switch.
        navView.menu.findItem(R.id.automatic_upload)
            .setOnMenuItemClickListener { true }

        // The fallback returns false, so when navigateUp can't go up, onSupportNavigateUp falls
        // through to super.
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(R.id.nav_recorder, R.id.nav_login, R.id.nav_profile)
        )
            .setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener { false }
            .build()

        setupActionBarWithNavController(navController, appBarConfiguration)

        // Below API 23 permissions are granted at install, so checkPermissions is skipped and
        // wireDrawerToNavigation is not called from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions()
        }

        // check for magic link
        if (sharedPreferences!!.getBoolean("completed_onboarding", false)) {
            // In onCreate, a dynamic link in the launch intent is read only once onboarding is
            // complete.
            handleDeepLink()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Kept so the destination listener can show or hide the onboarding action.
        this.menu = menu

        menu.findItem(R.id.action_onboarding).setOnMenuItemClickListener {
            // During a recording the tap is still consumed but does nothing.
            if (!isRecording) {
                navController.navigate(R.id.action_global_nav_slideshow)
            }
            true
        }
        return true
    }

    private fun checkAutoUploadConditions() {
        // Upload is possible on Wi-Fi, or on mobile data only if the user allowed it. For example,
        // STATUS_DATA_ON gives false while the mobile switch is off and true while it is on. Any
        // other state, including null before the receiver reports, sets all three flags to false.
        recorderViewModel.setAutoUploadPossible((NetworkState.STATUS_WIFI_ON == NetworkBroadcastReceiver.networkState.value) ||
                (recorderViewModel.getMobileDataUploadEnabled() && NetworkBroadcastReceiver.networkState.value == NetworkState.STATUS_DATA_ON))
        recorderViewModel.setWifiAvailable(NetworkState.STATUS_WIFI_ON == NetworkBroadcastReceiver.networkState.value)
        recorderViewModel.setMobileDataAvailable(NetworkState.STATUS_DATA_ON == NetworkBroadcastReceiver.networkState.value)
    }

    override fun onSupportNavigateUp(): Boolean {
        // With the drawer set as the openable layout, up on a top-level destination opens the
        // drawer instead of popping the back stack.
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    private fun registerBroadcastReceiver() {
        // The observer is bound to this activity's lifecycle, so on resume it receives the latest
        // state and recomputes availability at once.
        NetworkBroadcastReceiver.networkState.observe(this, {
            checkAutoUploadConditions()
        })

        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)

        // Registered on the application context, so it must be unregistered on that same context.
        application.registerReceiver(networkBroadCastReceiver, intentFilter)
    }

    private fun unregisterBroadCastReceiver() {
        // Exceptions such as the IllegalArgumentException for a receiver that isn't registered are
        // swallowed so onPause can't crash here.
        try {
            // the receiver is registered on the application context
            application.unregisterReceiver(networkBroadCastReceiver)
        } catch (e: Exception) {
        }
    }

    /**
     * Checks the required permissions for this program.
     */
    private fun checkPermissions() {
        // Camera and external-storage write permission must both be granted before the drawer is
        // bound; if either is missing, both are requested together.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            )
            &&
            PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            wireDrawerToNavigation()
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISSIONS_REQUEST
            )
        }
    }

    /**
     * Callback function for permissionResults.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // grantResults is empty if the request was interrupted
        if (requestCode == PERMISSIONS_REQUEST &&
            grantResults.size >= 2 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED &&
            grantResults[1] == PackageManager.PERMISSION_GRANTED
        ) {
            // Indices 0 and 1 follow the order camera, storage used in checkPermissions.
            wireDrawerToNavigation()
        } else {
            // Denying either permission, or any other request code, closes the activity.
            finish()
        }
    }

    /**
     * Connects the navigation view with the navController.
     */
    private fun wireDrawerToNavigation() {
        // Replaces navView's item listener with one that navigates to the destination whose id
        // matches the tapped menu item.
        navView.setupWithNavController(navController)
    }

    /**
     * Only needed if Android Version is L or L_mr1!
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Only recorder and profile navigate; any other item just closes the drawer.
        when (item.itemId) {
            R.id.nav_recorder -> {
                navController.navigate(R.id.action_global_nav_recorder)
            }
            R.id.nav_profile -> {
                navController.navigate(R.id.action_global_nav_profile)
            }
        }
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        drawerLayout.closeDrawer(GravityCompat.START)
        // Returning true shows the tapped item as selected.
        return true
    }

    override fun onResume() {
        super.onResume()
        // Registration happens on every resume and is paired with the unregister in onPause.
        registerBroadcastReceiver()
    }

    override fun onPause() {
        super.onPause()
        // The switch states are written back here; onCreate reads the same keys on the next start.
        unregisterBroadCastReceiver()
        // save values from switches
        sharedPreferences?.let {
            val editor: SharedPreferences.Editor = it.edit()
            editor.putBoolean("autoUploadEnabled", recorderViewModel.getAutoUploadEnabled())
            editor.putBoolean("mobileUploadEnabled", recorderViewModel.getMobileDataUploadEnabled())
            editor.apply()
        }
    }

    override fun onNewIntent(intent: Intent) {
        // handleDeepLink reads the activity's intent
        setIntent(intent)
        // Unlike the call in onCreate, this one doesn't check completed_onboarding, so links
        // arriving while the activity runs are always processed.
        handleDeepLink()
    }

    /****************************************************************************************************************************
     *
     * Magic Link
     *
     * look if there is an existing magic link for the user to log in
     */
    private fun handleDeepLink() {
        // The link resolves asynchronously; listeners registered with this activity are removed
        // when it stops, so they never run against a stopped activity.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                if (pendingDynamicLinkData != null) {
                    val deepLink = pendingDynamicLinkData.link
                    // All three query parameters must be present; a link missing any of them is
                    // ignored and no navigation happens.
                    val projectId = deepLink?.getQueryParameter("projectId")
                    val apiKey = deepLink?.getQueryParameter("token")
                    val customerId = deepLink?.getQueryParameter("customerId")
                    if (projectId != null && apiKey != null && customerId != null) {
                        loginViewModel.comingFromMagicLink = true
                        // A logged-in user keeps their current credentials: the link's values go
                        // into the separate magicLink fields and the profile screen is opened.
                        // Otherwise they become the login values and are saved before opening
                        // magic login.
                        if (sharedPreferences!!.getBoolean("isLoggedIn", false)) {
                            loginViewModel.magicLinkProjectId = projectId
                            loginViewModel.magicLinkApiKey = apiKey
                            loginViewModel.magicLinkCustomerId = customerId
                            navController.navigate(R.id.action_global_nav_profile)
                        } else {
                            loginViewModel.projectId = projectId
                            loginViewModel.apiKey = apiKey
                            loginViewModel.customerId = customerId
                            sharedPreferences?.let {
                                with(it.edit()) {
                                    putString("project_id", projectId)
                                    putString("apiKey", apiKey)
                                    putString("customerId", customerId)
                                    apply()
                                }
                            }
                            navController.navigate(R.id.action_global_nav_magic_login)
                        }
                    }
                } else {
                    // When no link is pending, the app goes to the recorder screen.
                    navController.navigate(R.id.action_global_nav_recorder)
                }
            }
            .addOnFailureListener(this) { e -> Log.d("DeepLink", "getDynamicLink:onFailure", e) }

    }

}
