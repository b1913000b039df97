package com.selrovik.recorder.samplecollector.util

/**
 * Preferences keys
 *
 */
class Preferences {

    /**
     * These strings are the stored key names. Changing a value leaves existing saved entries
     * unreadable under the new key.
     */
    companion object {

        /**
         * SharedPreferences
         */
        const val SHARED_PREFS_ANYLINERECORDER = "recorderSharedPrefs"

        // Variables / booleans to check login CASE
        const val PREFS_LOGIN_STATUS = "isLoggedIn"
        const val PREFS_TRAINER_CONTEXT = "ProjectContext"
        // IN CASE OF API CASE
        const val PREFS_API_URL = "apiUrl"
        const val PREFS_API_KEY = "apiKey"
        const val PREFS_PROJECT_TITLE = "projectTitle"
        const val PREFS_CUSTOMER_ID = "customerId"
        const val PREFS_UUID = "uuid"
        /**
         * The stored key is "project_id" even though the constant says name; keep it as is to read
         * existing data.
         */
        const val PREFS_PROJECT_NAME = "project_id"
        // OAUTH
        const val PREFS_ACCESS_TOKEN = "access_token"
        /**
         * Stored under the same prefs file as the login and API keys above.
         */
        const val PREFS_CUTOUT_CONFIG = "cutout_config"

        /**
         * First start variable for Onboarding Screen
         */
        const val PREFS_FIRST_START = "first_start"

        /**
        * OnBoarding Complete variable for Onboarding Screen
        */
        const val PREFS_ONBOARDING_COMPLETE = "completed_onboarding"

        /**
         * Flag to upload samples by mobile data.
         */
        const val PREFS_MOBILE_DATA_UPLOAD_ENABLED = "mobileUploadEnabled"

        /**
         * Flag to auto upload samples.
         */
        const val PREFS_AUTO_UPLOAD_ENABLED = "autoUploadEnabled"



    }

}
