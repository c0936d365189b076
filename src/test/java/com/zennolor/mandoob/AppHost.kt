package com.zennolor.mandoob

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.zennolor.mandoob.ui.activities.LoginActivity
import com.zennolor.mandoob.ui.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.time.Duration

/**
 * The host's part of a run, which a phone would do: the server stand-in in a process of its own,
 * the screens that the app starts, and the looper that runs them.
 */
object AppHost {
    /**
     * At most one stub process at a time.
     */
    private var server: Process? = null

    /** The lines the server stand-in printed since it started (requests, SMS codes). */
    var printed: List<String> = emptyList()
        private set

    /** Starts the server stand-in on 127.0.0.1 and points the app at it. */
    fun startServer(): String {
        // Stopping the previous process lets each test start from the stub's initial data.
        server?.destroy()
        // Written by the reader thread while tests read it.
        val lines = java.util.concurrent.CopyOnWriteArrayList<String>()
        printed = lines
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path,
            "-cp", System.getProperty("stubServerClasspath"), "server.StubServer"
        ).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader()
        // Blocks until the stub prints its port. Lines before it are not kept in printed; if the
        // process exits first, first throws.
        val port = generateSequence { output.readLine() }
            .first { it.startsWith("STUB_SERVER_PORT=") }.substringAfter('=')
        // Daemon, so the reader never keeps the JVM alive.
        Thread { output.forEachLine { lines.add(it) } }.apply { isDaemon = true }.start()
        // Kills the process when the JVM exits, even if no test stops it.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        server = process
        val url = "http://127.0.0.1:$port/"
        // The app takes its server address from this property.
        System.setProperty("mandoob.server", url)
        return url
    }

    /**
     * Points the app at a server on 127.0.0.1 that answers every request with HTTP 200 and the
     * JSON that [answer] gives for its path, after [delayMs]: answers the stand-in never gives.
     */
    fun answering(delayMs: Long = 0, answer: (String) -> String) {
        // Port 0 lets the system pick a free port.
        val other = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        other.createContext("/") { exchange ->
            Thread.sleep(delayMs)
            val body = answer(exchange.requestURI.path).toByteArray()
            exchange.responseHeaders.set("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // A cached pool, so delayed requests do not queue behind each other.
        other.executor = Executors.newCachedThreadPool()
        other.start()
        // Replaces the stub's address until startServer sets it again.
        System.setProperty("mandoob.server", "http://127.0.0.1:${other.address.port}/")
    }

    /** True once the stand-in has logged a request to [path] and none of their queries holds a password. */
    fun noPasswordInUrls(path: String): Boolean {
        waitUntil { printed.any { path in it } }
        val lines = printed.filter { path in it }
        // Only the query counts: the text before " -> " and after "?"; a line with no "?" has an
        // empty query.
        return lines.isNotEmpty() && lines.none { "password" in it.substringBefore(" -> ").substringAfter('?', "") }
    }

    /** The codes the server stand-in has sent by SMS to [mobile], oldest first. */
    fun smsCodes(mobile: String): List<String> =
        printed.filter { it.startsWith("SMS to $mobile: ") }.map { it.substringAfter(": ") }

    /** The activated delegate account of the server stand-in's data. */
    const val MOBILE = "0500000001"
    /**
     * The delegate's password in the stub's data.
     */
    const val PASSWORD = "123456"

    /**
     * Logs the stand-in's delegate in through the login screen, as a person would, and returns
     * the main screen that the app opens.
     */
    fun signIn(): MainActivity {
        val login = open<LoginActivity>(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java))
        login.findViewById<EditText>(R.id.ed_login_phone).setText(MOBILE)
        login.findViewById<EditText>(R.id.ed_login_pasword).setText(PASSWORD)
        login.findViewById<View>(R.id.btn_login).performClick()
        var main: MainActivity? = null
        waitUntil { main = openNext(); main != null }
        return main!!
    }

    /** Runs the main looper until [done] holds or [seconds] of real time pass. */
    fun waitUntil(seconds: Long = 10, done: () -> Boolean): Boolean {
        // Real time, not the app's clock.
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Runs everything posted and due now; the app's clock does not move.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        // One last check after the time runs out.
        return done()
    }

    /** Lets [time] of the app's clock pass (animations, delayed posts). */
    fun pass(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** Opens the screen of the activity that the app started last, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        // The intent must name its component; the class is loaded by that name.
        val type = Class.forName(intent.component!!.className) as Class<T>
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The next of the app's own activities that it asked to start, opened; null when it asked for
     * none. The system's screens (the permission prompt, settings, the share sheet) are passed over.
     */
    fun <T : Activity> openNext(): T? {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            // Intents are consumed in the order the app asked; null once none are left.
            val intent = shadowOf(app).nextStartedActivity ?: return null
            // Intents for other packages are dropped.
            if (intent.component?.packageName == app.packageName) return open(intent)
        }
    }

    /** The texts that a person sees on [activity]: labels, buttons and fields (or their hints). */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        // Hidden views and all their children add nothing.
        !view.isShown -> emptyList()
        // A field shows its hint when empty.
        view is EditText -> listOf((view.text?.takeIf { it.isNotEmpty() } ?: view.hint ?: "").toString())
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotBlank() }
}
