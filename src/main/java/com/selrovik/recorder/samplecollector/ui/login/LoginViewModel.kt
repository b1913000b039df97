package com.selrovik.recorder.samplecollector.ui.login

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.selrovik.recorder.samplecollector.data.DEMO_BASE_URL
import com.selrovik.recorder.samplecollector.data.RestAPIService
import com.selrovik.recorder.samplecollector.data.RetryCallback
import com.google.gson.JsonElement
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/** ViewModel holding the login state */
class LoginViewModel(private val app: Application) :

    AndroidViewModel(app) {

    // List of all our valid  states
    enum class AuthenticationState {
        UNAUTHENTICATED,
        AUTHENTICATED,
        INVALID_AUTHENTICATION
    }

    //this flag is set true on  login with a magic link
    var comingFromMagicLink = false
    // If we have a magic link, there will be data in the apiKey customerId and projectId fields
    var magicLinkApiKey: String? = null
    var magicLinkCustomerId: String? = null
    var magicLinkProjectId: String? = null
    var isConfigFetched = false

    private var sharedPreferences: SharedPreferences? = null

    // Set by checkLoginState(), and refuseAuthentication()
    // sets value to AuthenticationState.INVALID_AUTHENTICATION
    val authenticationState = MutableLiveData<AuthenticationState>()

    // Form input
    var apiKey = ""
    var projectId: String
    var projectTitle: String?
    var customerId = ""



    init {
        sharedPreferences = app.applicationContext.getSharedPreferences(
            "recorderSharedPrefs",
            Context.MODE_PRIVATE
        )
        // Runs before projectId and projectTitle are read below, so when the stored flag is set
        // they get their values here and are then read again from the same preferences.
        checkLoginState()

        // The !! only holds because getString never returns null when the default is non-null.
        projectId = sharedPreferences?.getString("project_id", "defaultProject")!!
        projectTitle = sharedPreferences?.getString("projectTitle", "Default Project")!!
        // A non-empty stored cutout config counts as already fetched; logout clears it to "" so
        // this check becomes false again.
        if(sharedPreferences?.getString("cutout_config", "")!!.isNotEmpty()){
            isConfigFetched = true
        }
    }

    fun refuseAuthentication () {
        authenticationState.value = AuthenticationState.INVALID_AUTHENTICATION
    }


    fun authenticate(projectId: String, projectTitle: String) {
        this.projectId = projectId
        this.projectTitle = projectTitle
        authenticationState.value = AuthenticationState.AUTHENTICATED
    }

    fun logout() {
        authenticationState.value = AuthenticationState.UNAUTHENTICATED
        // Resets the stored project to "defaultProject", the same default used on read, and clears
        // isLoggedIn.
        sharedPreferences?.edit {
            putBoolean("isLoggedIn", false)
            putString("project_id", "defaultProject")
            putString("apiKey", "")
            putString("customerId", "")
            putString("cutout_config", "")
        }
    }


    fun login(projectName: String, apiKey: String) {
        val retCallback = object : RetryCallback<JsonElement>() {
            // A network failure refuses the authentication, as a refused key does.
            override var onFailure: ((t: Throwable) -> Unit)? = { t ->
                refuseAuthentication()
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                onFailure?.invoke(t)
            }

            override fun onResponse(call: Call<JsonElement>,
                                    response: Response<JsonElement>) {
              // A refused key stores the logged-out state; an accepted one stores the credentials
              // and the project context (its apiUrl being the trainer API) and sets AUTHENTICATED.
              if (!response.isSuccessful) {
                  sharedPreferences?.edit {
                      putBoolean("isLoggedIn", false)
                      putString("project_id", "defaultProject")
                      // Runs inside the edit block, so observers see INVALID_AUTHENTICATION before
                      // the preference changes are applied.
                      refuseAuthentication() // Set the authentication state
                  }
              } else {
                  sharedPreferences?.edit {
                      putBoolean("isLoggedIn", true)
                      putString("project_id", projectName)
                      putString("apiKey", apiKey)
                      putString("ProjectContext", JSONObject().put("projectId", projectName)
                          .put("apiKey", apiKey).put("apiUrl", DEMO_BASE_URL).toString())
                  }
                  authenticate(projectName, sharedPreferences?.getString("projectTitle", "Default Project")!!)
              }
            }
        }
        RestAPIService.RetrofitApi.retrofitService.loginAccessToken(
            accessToken = "Bearer $apiKey",
            project_id = projectName,
        ).enqueue(retCallback)
    }


    /**
     * Reads the stored flag, defaulting to false, so a first launch with empty preferences gives
     * UNAUTHENTICATED.
     */
    fun checkLoginState() {

        val isLoggedIn = sharedPreferences?.getBoolean("isLoggedIn", false)!!
        if (isLoggedIn) {
            projectId = sharedPreferences?.getString("project_id", "defaultProject")!!
            projectTitle = sharedPreferences?.getString("projectTitle", "Default Project")!!
            authenticationState.value = AuthenticationState.AUTHENTICATED
        } else {
            authenticationState.value = AuthenticationState.UNAUTHENTICATED
        }
    }
}
