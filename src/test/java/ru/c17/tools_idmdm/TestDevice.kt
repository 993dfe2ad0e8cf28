package ru.c17.tools_idmdm

import android.content.Context
import android.net.wifi.WifiManager
import android.provider.Settings
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.net.InetAddress
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import ru.c17.tools_idmdm.data.RetrofitClient

/**
 * Gives Robolectric's device what a device on Wi-Fi has (an ANDROID_ID, a connected network) and
 * a WorkManager that runs through the app's own worker factory under the test driver.
 */
object TestDevice {
    /**
     * Run before any scenario launches or WorkManager.getInstance is called, so the test
     * WorkManager, ANDROID_ID and Wi-Fi connection are in place when the app first reads them.
     */
    fun setUp(): AppClass {
        val app = ApplicationProvider.getApplicationContext<AppClass>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c1d2e4b6a70")
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setBSSID("02:1a:2b:3c:4d:5e")
        shadowOf(wifi).setSSID("office")
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"))
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifi)
        // Builds on the app's own configuration so its worker factory is kept; the synchronous
        // executor runs work on the calling thread, and initial delays wait for the test driver.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder(app.workManagerConfiguration).setExecutor(SynchronousExecutor()).build()
        )
        return app
    }

    /** The URL a user types for the local server: no trailing slash, as the app joins paths. */
    fun urlOf(server: MockWebServer): String = "http://127.0.0.1:${server.port}"

    /**
     * Shuts the server down once the app's calls have their answers. A call cut off mid-answer is
     * retried against the closed port, and a log upload's failure would leak into the next test.
     */
    fun shutDown(server: MockWebServer) {
        // Counts only the in-flight calls of the client behind the app's Retrofit instance.
        val calls = (RetrofitClient.getRetrofit().callFactory() as OkHttpClient).dispatcher
        waitUntil { calls.runningCallsCount() == 0 }
        server.shutdown()
    }

    /** Waits up to five seconds for a condition that the app's background threads bring about. */
    fun waitUntil(condition: () -> Boolean) {
        // Gives up silently at the deadline; callers assert afterwards, so a condition that stays
        // false fails an assertion rather than hanging.
        val deadline = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    /**
     * Opens the launcher activity declared for the package; the !! fails the run if none is
     * declared.
     */
    fun launchApp(app: AppClass): ActivityScenario<MainActivity> =
        ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
}
