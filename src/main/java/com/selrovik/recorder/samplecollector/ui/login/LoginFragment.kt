/*
 * Runs a login screen that scans QR codes and treats a code holding a JSON object as project
 * credentials. A scanned code's projectId, apiKey and optional apiUrl are stored in shared
 * preferences and used to build a ProjectContext, which NetworkUtil uses to fetch a view config.
 * NetworkUtil calls handleConfigResult with that config, which marks the view model AUTHENTICATED
 * and stores a derived cutout config. The observer on authenticationState stops scanning and
 * navigates to the recorder on success, or resets the stored login data otherwise. The camera runs
 * only between onResume and onPause.
 */
package com.selrovik.recorder.samplecollector.ui.login

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.selrovik.recorder.samplecollector.R
import com.selrovik.recorder.samplecollector.network.NetworkUtil
import com.google.android.material.snackbar.Snackbar
import io.anyline.plugin.AbstractScanPlugin
import io.anyline.plugin.ScanResult
import io.anyline.plugin.ScanResultListener
import io.anyline.plugin.barcode.Barcode
import io.anyline.plugin.barcode.BarcodeFormat
import io.anyline.plugin.barcode.BarcodeScanPlugin
import io.anyline.plugin.barcode.BarcodeScanResult
import io.anyline.plugin.barcode.BarcodeScanViewPlugin
import io.anyline.trainer.ProjectContext
import io.anyline.view.ScanView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * Acts as the NetworkUtil result handler, so the config fetched for a scanned project comes back
 * to handleConfigResult here.
 */
class LoginFragment : Fragment() , View.OnClickListener, CoroutineScope,
    NetworkUtil.ResultHandler  {
    private var aboutButton: Button? = null
    var scanView: ScanView? = null
    /**
     * Null if there is no activity when the view is created; every preference read and write below
     * then does nothing.
     */
    var sharedPreferences : SharedPreferences? = null
    /**
     * Preference key for the login flag: it is set false on UNAUTHENTICATED or
     * INVALID_AUTHENTICATION and true once a view config arrives.
     */
    val SHARED_PREFS_LOGIN_STATUS = "isLoggedIn"

    /**
     * Coroutines launched in this scope run on the main thread and are children of loginJob.
     */
    private val loginJob = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + loginJob

    private val viewModel: LoginViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        sharedPreferences = activity?.getSharedPreferences("recorderSharedPrefs", Context.MODE_PRIVATE)
        val root: View = inflater.inflate(R.layout.anyline_scan_view, container, false)
        super.onCreateView(inflater, container, savedInstanceState)

        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back press closes the hosting activity
                activity?.finish()
            }
        }
        // Registered with the view lifecycle owner, so the callback is removed when this view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        scanView = root.findViewById(R.id.scan_view_login)
        aboutButton = root.findViewById(R.id.about)
        val checkMark = root.findViewById<ImageView>(R.id.iv_check_mark)
        val tvInfo = root.findViewById<TextView>(R.id.tv_what_is_this_info)
        tvInfo.text = Html.fromHtml(getString(R.string.about_info))
        tvInfo.movementMethod = LinkMovementMethod.getInstance()

        aboutButton?.setOnClickListener {
            tvInfo.visibility = View.VISIBLE
        }


        scanView?.setScanConfig("barcode_view_config.json")
        val scanPlugin: AbstractScanPlugin<BarcodeScanResult> = BarcodeScanPlugin(context, "barcode")
        val barcodeViewPlugin = BarcodeScanViewPlugin(requireContext(), scanPlugin, scanView!!.scanViewPluginConfig)
        // Only QR codes produce results.
        barcodeViewPlugin.setBarcodeFormats(BarcodeFormat.QR_CODE)
        scanView!!.setScanViewPlugin(barcodeViewPlugin)

        viewModel.authenticationState.observe(viewLifecycleOwner, Observer { authenticationState ->
            when (authenticationState) {
                LoginViewModel.AuthenticationState.AUTHENTICATED -> {
                    // Stops the camera so no further scan results arrive while the success message
                    // is shown.
                    this.scanView?.stop()
                    checkMark.visibility = View.VISIBLE
                    // The cast requires the check mark's drawable to implement Animatable.
                    val animation = checkMark.drawable as Animatable
                    animation.start()
                    val snackbar = Snackbar.make(root.findViewById<View>(R.id.login_coordinator_layout), "You have successfully logged in", Snackbar.LENGTH_LONG)
                    snackbar.addCallback(object : Snackbar.Callback(){
                        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                            // Navigation waits until the snackbar is dismissed, whether it times
                            // out or is swiped away.
                            findNavController().navigate(R.id.action_nav_login_to_nav_recorder)
                            super.onDismissed(transientBottomBar, event)
                        }
                    })
                    activity?.let {
                        snackbar.view.setBackgroundColor(ContextCompat.getColor(it, R.color.colorPrimary))
                    }
                    snackbar.show()
                    
                }
                LoginViewModel.AuthenticationState.UNAUTHENTICATED -> {

                    // Logging out drops the login flag, falls back to the default project and
                    // clears the API key.
                    sharedPreferences?.let {
                        with(it.edit()) {
                            putBoolean(SHARED_PREFS_LOGIN_STATUS, false)
                            putString("project_id", "defaultProject")
                            putString("apiKey", "")
                            apply()
                        }
                    }

                }
                // Scanning restarts here, so the user can try another code after a failed login.
                LoginViewModel.AuthenticationState.INVALID_AUTHENTICATION -> {
                    sharedPreferences?.let {
                        with(it.edit()) {
                            putBoolean(SHARED_PREFS_LOGIN_STATUS, false)
                            putString("project_id", "defaultProject")
                            scanView!!.start()
                            apply()
                        }
                    }


                }
            }
        })

        barcodeViewPlugin.addScanResultListener(object : ScanResultListener<ScanResult<*>> {
            override fun onResult(barcodeScanResult: ScanResult<*>) {
                // Only the first decoded barcode's text is used.
                var code = (barcodeScanResult.result as List<Barcode>)[0].value
                val projectDetails = try {
                    JSONObject(code)
                } catch (e: JSONException) {
                    // Not a project code: scanning goes on.
                    scanView?.start()
                    return
                }
                // optString yields an empty string for a missing projectId or apiKey, so a code
                // such as {"foo":1} is still accepted and stored.
                val projectId = projectDetails.optString("projectId")
                val apiKey = projectDetails.optString("apiKey")
                // null when the code has none, so the key is removed and the default address read
                val apiUrl = projectDetails.optString("apiUrl", null)

                sharedPreferences?.let {
                    with(it.edit()) {
                        putString("project_id", projectId)
                        putString("apiKey", apiKey)
                        putString("apiUrl", apiUrl)
                        apply()
                    }
                }


                val projectContext = ProjectContext(requireContext(), projectDetails)
                // apply() updates the in-memory preferences at once, so this reads the key just
                // written.
                projectContext.apiKey = sharedPreferences?.getString("apiKey","")
                projectContext.projectId = projectId
                // When the scanned code had no apiUrl, the key was removed above, so the default
                // address given here is used.
                projectContext.setParameter("apiUrl", sharedPreferences?.getString("apiUrl", "https://trainer-api-test.selrovik.com/"))

                sharedPreferences?.let {
                    with(it.edit()) {
                        // The serialized ProjectContext is kept in preferences alongside the
                        // separate project and key entries.
                        putString("ProjectContext", projectContext.toJSONObject().toString())
                        apply()
                    }
                }

                // The request returns through handleConfigResult on this fragment.
                NetworkUtil.getInstance(this@LoginFragment).getViewConfigAsync(projectContext)

            }

        })


        return root
    }

    override fun onResume() {
        super.onResume()
        // The camera is started on every resume, including the first one after onCreateView.
        scanView?.start()

    }

    override fun onPause() {
        super.onPause()
        scanView?.stop()
        // The camera is released on every pause, so onResume must start it again.
        scanView?.releaseCameraInBackground()
    }


    override fun handleConfigResult(jsonObject: JSONObject?) {

        // LiveData's value can only be set on the main thread, so all of this work is posted to
        // the main looper.
        Handler(Looper.getMainLooper()).post(Runnable {
            viewModel.authenticationState.value = LoginViewModel.AuthenticationState.AUTHENTICATED
            sharedPreferences?.let {

                // A null result or a missing "viewConfig" field gives an empty object, so
                // viewPluginJSON and cutoutConfigJSON below are null.
                val viewConfig = JSONObject(jsonObject?.optString("viewConfig", "{}") ?: "{}")

                // Assembled as
                // {"camera":{...},"viewPlugin":{"plugin":{"id":"OCR","ocrPlugin":{}},"cutoutConfig":...,"scanFeedback":{...},"cancelOnResult":true}},
                // and only cutoutConfig comes from the server.
                var cutoutConfig = JSONObject()

                val camera = JSONObject("{\n" +
                        "    \"captureResolution\": \"1080\",\n" +
                        "    \"pictureResolution\": \"1080\"\n" +
                        "  }")

                cutoutConfig.put("camera", camera)

                val plugin = JSONObject()
                plugin.put("id", "OCR")
                plugin.put("ocrPlugin", JSONObject()) // Default OCR Plugin
                val pluginConfig = JSONObject()
                pluginConfig.put("plugin", plugin)
                val viewPluginJSON = viewConfig.optJSONObject("viewPlugin")
                val cutoutConfigJSON = viewPluginJSON?.optJSONObject("cutoutConfig")
                // org.json drops the key when the value is null, so a config without
                // viewPlugin.cutoutConfig produces a viewPlugin entry with no cutoutConfig.
                pluginConfig.put("cutoutConfig", cutoutConfigJSON)

                val scanFeedback = JSONObject("{\n" +
                        "      \"style\": \"CONTOUR_RECT\",\n" +
                        "      \"strokeColor\": \"0099FF\",\n" +
                        "      \"fillColor\": \"220099FF\",\n" +
                        "      \"beepOnResult\": true,\n" +
                        "      \"vibrateOnResult\": true,\n" +
                        "      \"blinkAnimationOnResult\": true\n" +
                        "    }")
                pluginConfig.put("scanFeedback", scanFeedback)
                pluginConfig.put("cancelOnResult", true)
                cutoutConfig.put("viewPlugin", pluginConfig)


                with(it.edit()) {
                    putBoolean(SHARED_PREFS_LOGIN_STATUS, true)
                    // With a null result, a null string is written and the stored title is
                    // removed.
                    putString("projectTitle", jsonObject?.optString("name"))
                    putString("cutout_config", cutoutConfig.toString())
                    apply()
                }
            }
        })

    }

    override fun handleTokenResult(token: String?) {

    }

    override fun onClick(v: View) {

    }
}
