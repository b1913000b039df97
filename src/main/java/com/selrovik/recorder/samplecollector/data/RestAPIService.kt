/*
 * Declares the Retrofit calls to the trainer API: validating a key, creating a folder, asking for
 * an upload URL and sending the file with PUT. Each call takes a full @Url, which overrides the
 * base URL. RetrofitApi builds one shared client that logs whole requests with the Authorization
 * header hidden and delivers Call callbacks on the main thread.
 */
package com.selrovik.recorder.samplecollector.data

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

interface RestAPIService {

    var baseUrl: String

    @FormUrlEncoded
    @POST
    fun loginAccessToken(
        @Url url: String ="$DEMO_BASE_URL/customer/apiKey/validate\n",
        @Header("Authorization") accessToken: String,
        @Field("project") project_id: String,
        @Field("type") appType: String = "appKey"
    ): Call<JsonElement>

    /**
     * As a suspend function returning Response, a non-2xx reply does not throw, so callers must
     * check the status themselves.
     */
    @FormUrlEncoded
    @POST
    suspend fun createFolder(
        @Header("Authorization") accessToken: String,
        @Url url: String,
        @Field("name") folderName: String,
        @Field("imageSource") imageSource: String = "collected"
    ): Response<JsonObject>

    @POST
    fun getUploadURL(
        @Header("Authorization") accessToken: String,
        @Url url: String,
        @Body params: RequestBody,
    ): Call<JsonObject>

    /**
     * Sends no Authorization header, and the Void body means only the status code matters.
     */
    @PUT
    fun putUpload(
        @Url url: String,
        @Body params: RequestBody,
    ): Call<Void>

    object RetrofitApi {
        private val interceptor = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger {
            Log.d("Retrofit2Request", it)
        })

        init {
            // BODY logs headers and full bodies, and the redaction masks the token value in those
            // logs.
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            interceptor.redactHeader("Authorization")
        }

        // The one-minute read and connect timeouts apply to every call made through this client.
        private val client = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .readTimeout(1, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.MINUTES)
            .build()

        // Scalars is added before Gson, so String and primitive bodies are handled as plain text
        // and everything else falls through to Gson.
        private var retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(DEMO_BASE_URL)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            // Callbacks set LiveData values, so they run on the main thread on any platform.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()

        // The service proxy is created on first access and then reused.
        val retrofitService: RestAPIService by lazy { retrofit.create(RestAPIService::class.java)  }

    }

}
/**
 * Read from the trainer.api.url system property, falling back to the demo host when it is not set.
 */
val DEMO_BASE_URL: String = System.getProperty("trainer.api.url", "https://trainer-api-demo.example")
private const val STAGING_BASE_URL = "https://trainer-api-staging.example"
private const val TEST_BASE_URL = "https://trainer-api-test.example"
