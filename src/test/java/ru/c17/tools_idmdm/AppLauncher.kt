package ru.c17.tools_idmdm

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
        val url = requireNotNull(System.getProperty("server.url")) { "pass -Dserver.url=http://127.0.0.1:PORT" }
        val app = TestDevice.setUp()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        ActivityScenario.launch<MainActivity>(launch).use {
            println("== Launcher screen\n" + compose.onRoot().printToString())
            compose.onNode(hasSetTextAction()).performTextReplacement(url)
            compose.onNode(hasText("Enroll")).performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Enroll")).fetchSemanticsNodes().isEmpty() ||
                compose.onAllNodes(hasText("Network", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            println("== After Enroll with $url\n" + compose.onRoot().printToString())

            val workManager = WorkManager.getInstance(app)
            val report = workManager.getWorkInfosForUniqueWork("DeviceInfoWorker").get().firstOrNull()
            if (report != null) {
                WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(report.id)
                compose.waitUntil(10_000) { workManager.getWorkInfoById(report.id).get()!!.state.isFinished }
                println("== Device report: " + workManager.getWorkInfoById(report.id).get()!!.state)
            }
        }
    }
}
