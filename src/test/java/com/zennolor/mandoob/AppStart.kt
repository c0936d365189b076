package com.zennolor.mandoob

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Duration

/**
 * The app's start, with Robolectric as its host: the server stand-in, the launcher activity, the
 * splash to its end, then the screen it reaches. Run by `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = AppHost.startServer()
        val app = RuntimeEnvironment.getApplication()
        // The launch intent from the manifest, so the first screen is the one a person would see.
        var screen: Activity = AppHost.open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        println("server stand-in: $server")
        println("started: ${screen.javaClass.simpleName}")
        while (true) {
            // 10 s of app clock per screen lets the splash finish; the loop ends when no further
            // screen is started.
            AppHost.pass(Duration.ofSeconds(10))
            screen = AppHost.openNext() ?: break
        }
        // Two real seconds for the last screen's answers.
        AppHost.waitUntil(2) { false }
        println("screen: ${screen.javaClass.simpleName}")
        AppHost.texts(screen).forEach { println("  $it") }
    }
}
