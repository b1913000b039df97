package io.anyline.trainer

import android.os.Looper
import com.selrovik.recorder.samplecollector.Await
import com.selrovik.recorder.samplecollector.TestServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * TrainerUtils' refusals (its success path is in TrainerTest): a refused key delivers no token,
 * an unknown project no view config; results arrive on the main thread.
 */
@RunWith(RobolectricTestRunner::class)
class TrainerUtilsTest {

    private fun project(id: String, key: String) = ProjectContext(RuntimeEnvironment.getApplication(),
        JSONObject().put("projectId", id).put("apiKey", key).put("apiUrl", TestServer.url))

    /**
     * This is a getter, so it is evaluated in each callback and reports that callback's thread.
     */
    private val main get() = Looper.myLooper() == Looper.getMainLooper()

    @Test
    fun refusedKeyGivesNoTokenAndUnknownProjectNoConfig() {
        val tokens = mutableListOf<Pair<String?, Boolean>>()
        var refusedConfig = false
        var config: JSONObject? = null
        // A refused key must not deliver anything, not even a null token. Each delivery would be
        // recorded with its thread.
        TrainerUtils.getAuthToken(project("demo", "wrong-key")) { tokens.add(it to main) }
        TrainerUtils.getViewConfigJsonAsync(project("unknown", "demo-key")) { refusedConfig = true }
        // one worker thread runs the calls in turn: once this config is here, the refused ones have had their turn
        var configOnMain = false
        TrainerUtils.getViewConfigJsonAsync(project("demo", "demo-key")) { config = it; configOnMain = main }
        // The callback sets this on the main thread, and the test waits for it before asserting.
        Await.until { config != null }
        assertEquals("Demo project", config!!.getString("name"))
        assertEquals(true, configOnMain)
        assertEquals(emptyList<Pair<String?, Boolean>>(), tokens)
        assertFalse(refusedConfig)
    }
}
