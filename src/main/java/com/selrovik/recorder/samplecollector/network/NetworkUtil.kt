/*
 * Wraps the TrainerUtils view-config and auth-token requests in one process-wide instance that
 * serves as the callback for both. Callers get the instance through getInstance, which also
 * replaces the stored handler, and then start a request. When TrainerUtils calls back, the result
 * is forwarded to whichever ResultHandler was registered most recently.
 */
package com.selrovik.recorder.samplecollector.network

import at.nineyards.anyline.core.AssetException

import io.anyline.trainer.ProjectContext
import io.anyline.trainer.TrainerUtils

import java.util.concurrent.ExecutionException

import org.json.JSONObject

class NetworkUtil : TrainerUtils.ViewConfigResultHandler, TrainerUtils.TokenResultHandler {

  interface ResultHandler {
    fun handleConfigResult(jsonObject: JSONObject?)
    fun handleTokenResult(token: String?)
  }

  companion object {
    @Volatile
    private var resultHandler: ResultHandler? = null

    @Volatile
    private var sInstance: NetworkUtil? = null

    /**
     * The instance is created once; every call stores its handler, so results go to the latest
     * caller.
     */
    fun getInstance(resultHandler: ResultHandler) =
      (sInstance ?: synchronized(this) {
        NetworkUtil().also {
          sInstance = it
        }
      }).also { NetworkUtil.resultHandler = resultHandler }
  }

  fun getViewConfigAsync(context: ProjectContext) {
    try {
      // Any exception thrown while starting the request is printed and swallowed here, so this
      // method never notifies the handler of the failure.
      TrainerUtils.getViewConfigJsonAsync(context, this)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  @Throws(InterruptedException::class, ExecutionException::class)
  fun getToken(context: ProjectContext) {
    try {
      // Only AssetException is caught. The declared InterruptedException and ExecutionException,
      // and any other exception, reach the caller.
      TrainerUtils.getAuthToken(context, this)
    } catch (e: AssetException) {
      e.printStackTrace()
    }
  }

  override fun onViewConfigResult(jsonObject: JSONObject?) {
    // With no handler registered, the result is dropped.
    resultHandler?.handleConfigResult(jsonObject)
  }

  override fun onTokenResult(token: String?) {
    resultHandler?.handleTokenResult(token)
  }
}
