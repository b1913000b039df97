/*
 * Runs a magic-link login using the project and key already held by the activity-scoped
 * LoginViewModel. It starts the login only when comingFromMagicLink is set, and otherwise goes
 * straight to the recorder. It then clears the flag and observes authenticationState, going to the
 * recorder once authenticated and only logging a failure.
 */
package com.selrovik.recorder.samplecollector.ui.login

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.selrovik.recorder.samplecollector.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class MagicLinkLoginFragment : Fragment(), CoroutineScope by MainScope() {

    private val loginViewModel: LoginViewModel by activityViewModels()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_magic_login, container, false)
        val loadingIcon = view.findViewById<ImageView>(R.id.iv_login_loading)

        val loggingInText = view.findViewById<TextView>(R.id.tv_logging_in_status)
        val settings = activity?.getSharedPreferences("recorderSharedPrefs", Context.MODE_PRIVATE)

        val projectId = loginViewModel.projectId
        val key = loginViewModel.apiKey
        val customerId = loginViewModel.customerId
        if (loginViewModel.comingFromMagicLink)
            // Login runs asynchronously, and its outcome reaches this screen only through
            // authenticationState.
            loginViewModel.login(projectId, key)
        else {
            // Left at once: this screen observes no login it did not start.
            findNavController().navigate(R.id.action_global_nav_recorder)
            return view
        }
        // Cleared so that a recreated view takes the navigate-away branch instead of sending a
        // second login request.
        loginViewModel.comingFromMagicLink = false
        // LiveData hands the observer its current value when it starts, so a state already
        // AUTHENTICATED from checkLoginState navigates away before the new login answers.
        loginViewModel.authenticationState.observe(viewLifecycleOwner, { authenticationState ->
            when (authenticationState) {
                LoginViewModel.AuthenticationState.AUTHENTICATED -> {
                    findNavController().navigate(R.id.action_nav_magic_login_to_nav_recorder)
                    Log.d("MagicLinkFragment", "SUCCESSFULLY AUTHENTICATED")
                }
                // The user stays on this screen; nothing is shown beyond the log line.
                LoginViewModel.AuthenticationState.INVALID_AUTHENTICATION -> {
                    Log.d("MagicLinkFragment", "FAILED TO AUTHENTICATE")
                }
                else -> {

                }
            }
        })

        return view
    }
}
