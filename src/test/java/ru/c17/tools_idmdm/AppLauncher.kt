/*
 * Manual end-to-end run against a real server. It launches the app through TestDevice, types the
 * URL into the enrollment field, enrolls and polls for approval. It then forces the scheduled
 * device report and the token refresh through WorkManager's test driver and prints their outcomes.
 * A second launch at the end shows what the app opens with when its preferences from the first
 * launch are still stored.
 */
package ru.c17.tools_idmdm

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.c17.tools_idmdm.data.SharedPreferenceHelper

/**
 * Starts the app as its launcher does, under Robolectric, and enrolls it with the server whose URL
 * is typed into the field: mvn test -Dtest=AppLauncher -Dserver.url=http://127.0.0.1:8080
 * Not part of the test suite; it prints each screen and the device report it runs.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        // Without the property the run fails at once with the hint message.
        val url = requireNotNull(System.getProperty("server.url")) { "pass -Dserver.url=http://127.0.0.1:PORT" }
        val app = TestDevice.setUp()
        TestDevice.launchApp(app).use {
            println("== Launcher screen\n" + compose.onRoot().printToString())
            compose.onNode(hasSetTextAction()).performTextReplacement(url)
            compose.onNode(hasText("Enroll")).performClick()
            // Waits up to 10 s until the Enroll button is gone or any text containing "Network"
            // shows.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Enroll")).fetchSemanticsNodes().isEmpty() ||
                compose.onAllNodes(hasText("Network", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            println("== After Enroll with $url\n" + compose.onRoot().printToString())
            // While approval is pending, press Check approval every few seconds, for a minute at most.
            var checks = 0
            // checks++ < 20 caps the loop at 20 clicks, and the sleeps give each request time to
            // finish before the next check.
            while (compose.onAllNodes(hasText("Check approval")).fetchSemanticsNodes().isNotEmpty() && checks++ < 20) {
                Thread.sleep(3_000)
                compose.onNode(hasText("Check approval")).performClick()
                Thread.sleep(500)
                compose.waitForIdle()
            }
            if (checks > 0) println("== After $checks approval checks\n" + compose.onRoot().printToString())

            val workManager = WorkManager.getInstance(app)
            // firstOrNull is null when no work was enqueued under that name, and the report step
            // is then skipped.
            val report = workManager.getWorkInfosForUniqueWork("DeviceInfoWorker").get().firstOrNull()
            if (report != null) {
                // Marks the work's constraints as met so the test driver lets it run now.
                WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(report.id)
                compose.waitUntil(10_000) { workManager.getWorkInfoById(report.id).get()!!.state.isFinished }
                println("== Device report: " + workManager.getWorkInfoById(report.id).get()!!.state)
            }
            val refresh = workManager.getWorkInfosForUniqueWork("TokenRefreshWork").get().firstOrNull()
            if (refresh != null) {
                val prefs = SharedPreferenceHelper(app)
                val before = "${prefs.getToken()} until ${prefs.getExpiryTime()}"
                WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(refresh.id)
                // The wait ends once the first request under the unique name has an id other than
                // the one released here.
                compose.waitUntil(10_000) { workManager.getWorkInfosForUniqueWork("TokenRefreshWork").get()[0].id != refresh.id }
                println("== Token refresh: $before -> ${prefs.getToken()} until ${prefs.getExpiryTime()}")
            }
        }
        // Launching again on the same app reuses the preferences stored above.
        TestDevice.launchApp(app).use {
            compose.waitForIdle()
            println("== After a restart\n" + compose.onRoot().printToString())
        }
    }
}
