/*
 * Shows the current project's id and title and offers a logout, all driven by the login view model
 * shared across the activity. onCreateView loads the preferences, asks the view model to check the
 * login state, inflates the layout and wires the logout button. onViewCreated may first warn that
 * a magic link points at another project, then observes the authentication state. That state fills
 * the text views, resets the stored login and picks a login screen, or closes the activity. The
 * fragment is its own coroutine scope, running on the main thread under progressJob.
 */
package com.selrovik.recorder.samplecollector.ui.profile

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.selrovik.recorder.samplecollector.R
import com.selrovik.recorder.samplecollector.ui.login.LoginViewModel

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlatformProfileFragment : Fragment(), CoroutineScope {
    /**
     * The getter is read at each launch, so it can use progressJob even though that field is
     * declared further down.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + progressJob

    private lateinit var tvProject: TextView
    private lateinit var tvProjectTitle: TextView
    private lateinit var btnLogout: Button
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Scoped to the activity, so magic link fields set by other screens in the same activity are
     * visible here.
     */
    private val viewModel by activityViewModels<LoginViewModel>()
    private val progressJob = Job()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This is null if the fragment is detached, and every write
        // through it then becomes a no-op.
        sharedPreferences = activity?.getSharedPreferences("recorderSharedPrefs", Context.MODE_PRIVATE)

        // This runs before the observer is registered in onViewCreated; LiveData hands its latest
        // value to a new observer, so a state set now still reaches it.
        viewModel.checkLoginState()

        val root = inflater.inflate(R.layout.fragment_platform, container, false)

        tvProject = root.findViewById(R.id.tv_project)
        tvProjectTitle = root.findViewById(R.id.tv_project_title)
        btnLogout = root.findViewById(R.id.btn_logout)
        // The click only resets the stored project and logs out; navigation happens later, in the
        // UNAUTHENTICATED branch of the observer.
        btnLogout.setOnClickListener {
            sharedPreferences?.edit()?.run {
                putString("project_id", "defaultProject")
                apply()
            }
            viewModel.logout()
        }

        super.onCreateView(inflater, container, savedInstanceState)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val navController = findNavController()

        // Example: coming from a link with projectId "A" and magicLinkProjectId "B" shows the
        // dialog; if both are "A", no dialog is shown and the flag is simply cleared below.
        if (viewModel.comingFromMagicLink && viewModel.projectId != viewModel.magicLinkProjectId) {
            context?.let {
                AlertDialog.Builder(it).apply {
                    setTitle("Warning")
                    setMessage(getString(R.string.project_warning))
                    setPositiveButton("Confirm") { _, _ ->
                        // Launch a coroutine to perform suspending operations
                        launch {
                            // The magic login screen opened by the logout logs in with the plain
                            // fields, so they take the link's credentials first.
                            viewModel.magicLinkProjectId?.let { viewModel.projectId = it }
                            viewModel.magicLinkApiKey?.let { viewModel.apiKey = it }
                            viewModel.magicLinkCustomerId?.let { viewModel.customerId = it }
                            viewModel.comingFromMagicLink = true
                            // First logout
                            viewModel.logout()

                            // Suspends without blocking the main thread. Login then runs only if
                            // both the link's project id and API key are non-null.
                            delay(1000)  // 1 second

                            // Now perform the login with magic link credentials
                            viewModel.magicLinkProjectId?.let { projectId ->
                                viewModel.magicLinkApiKey?.let { apiKey ->
                                    viewModel.login(projectId, apiKey)
                                }
                            }
                        }
                    }
                    setNegativeButton("Cancel") { _, _ ->
                    }
                }.show()
            }
        }
        // Read once, like the magic login screen does; only Confirm sets it again for its logout.
        viewModel.comingFromMagicLink = false

        // Bound to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.authenticationState.observe(viewLifecycleOwner, Observer { authenticationState ->
            if (authenticationState != null) {
                when (authenticationState) {
                    LoginViewModel.AuthenticationState.AUTHENTICATED -> {
                        setProjectId()
                    }

                    LoginViewModel.AuthenticationState.UNAUTHENTICATED -> {
                        // Clears the stored login before navigating, so the next screen starts
                        // from the default project with no API key.
                        sharedPreferences?.edit()?.run {
                            putBoolean("isLoggedIn", false)
                            putString("project_id", "defaultProject")
                            putString("projectTitle", "Default Project")
                            putString("apiKey", "")
                            apply()
                        }

                        // Only Confirm sets this flag again before its logout, so the logout
                        // button always leads to the plain login screen.
                        if (viewModel.comingFromMagicLink) {
                            navController.navigate(R.id.action_global_nav_magic_login)
                        } else {
                            navController.navigate(R.id.nav_login)
                        }
                    }

                    // An invalid login closes the whole activity, not just this fragment.
                    LoginViewModel.AuthenticationState.INVALID_AUTHENTICATION -> {
                        activity?.finish()
                    }

                    else -> {
                    }
                }
            }
        })

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Called only for AUTHENTICATED, and relies on the views bound in onCreateView.
     */
    private fun setProjectId() {
        tvProject.text = viewModel.projectId
        tvProjectTitle.text = viewModel.projectTitle
    }
}
