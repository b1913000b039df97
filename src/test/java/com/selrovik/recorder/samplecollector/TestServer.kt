package com.selrovik.recorder.samplecollector

import stubs.server.TrainerServer
import java.io.File
import java.nio.file.Files

/**
 * One trainer server stand-in per test JVM. Touch [url] before the app's RestAPIService is first used:
 * it sets `trainer.api.url` (and `trainer.uploads`, the uploads dir). Robolectric sandboxes have their own
 * copy of this object but share the System properties, so a later sandbox reuses the running server.
 */
object TestServer {
    val url: String by lazy {
        // Interned strings are shared across the JVM, so every sandbox's class loader locks the
        // same object; the property check inside the lock starts the server only once.
        synchronized(TrainerServer::class.java.name.intern()) {
            System.getProperty("trainer.api.url") ?: run {
                val uploads = Files.createTempDirectory("trainer-uploads").toFile()
                System.setProperty("trainer.uploads", uploads.path)
                // Port 0 takes any free port; baseUrl carries it.
                TrainerServer.start(0, File("stubs/server"), uploads).baseUrl
                    .also { System.setProperty("trainer.api.url", it) }
            }
        }
    }

    /** Where the server stores PUT uploads (`<uploads>/<project>/<folder>/<file>`). */
    val uploads: File get() = File(url.let { System.getProperty("trainer.uploads") })
}
