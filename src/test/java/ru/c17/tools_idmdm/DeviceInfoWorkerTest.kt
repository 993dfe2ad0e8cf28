/*
 * Robolectric tests of DeviceInfoWorker against a MockWebServer. enroll stores the server's URL
 * and a token, reply builds a tick body, and each test enqueues responses in the order the
 * worker's requests consume them. runScheduledReport goes through WorkerScheduler and
 * WorkManager's test driver as the app does, while runReport calls doWork directly and returns its
 * Result. The tests cover a full report with its applied reply, an app removed between reports, a
 * failed report being resent whole, and a missing token.
 */
package ru.c17.tools_idmdm

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.media.AudioManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.c17.tools_idmdm.data.SharedPreferenceHelper
import ru.c17.tools_idmdm.utils.BlockStateManager

@RunWith(RobolectricTestRunner::class)
class DeviceInfoWorkerTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = MockWebServer()
    private lateinit var app: AppClass

    @Before
    fun setUp() {
        app = TestDevice.setUp()
        // Started before each test and stopped by TestDevice.shutDown after it.
        server.start()
    }

    @After
    fun tearDown() = TestDevice.shutDown(server)

    private fun enroll() {
        SharedPreferenceHelper(app).apply {
            saveServerUrl(TestDevice.urlOf(server))
            saveToken("t-1")
        }
    }

    /**
     * records is spliced in after is_blocked and must start with a comma. The default empty string
     * leaves permissions and settings absent, so they parse as null and the worker applies
     * nothing.
     */
    private fun reply(blocked: Boolean, records: String = "") = MockResponse().setBody(
        """{"success":true,"message":"ok","is_blocked":$blocked$records}"""
    )

    /** Schedules the report as the enrollment screen does and lets WorkManager's test driver run it. */
    private fun runScheduledReport(): WorkInfo.State {
        val workManager = WorkManager.getInstance(app)
        WorkerScheduler(workManager).scheduleDeviceInfoWorker()
        // single picks the one unfinished request, so runs already finished under the same name
        // from an earlier call are ignored.
        val id = workManager.getWorkInfosForUniqueWork("DeviceInfoWorker").get().single { !it.state.isFinished }.id
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(id)
        // The compose rule's waitUntil serves as a polling wait and fails after 5 s.
        compose.waitUntil(5_000) { workManager.getWorkInfoById(id).get()!!.state.isFinished }
        return workManager.getWorkInfoById(id).get()!!.state
    }

    private fun runReport(): ListenableWorker.Result =
        runBlocking { TestListenableWorkerBuilder<DeviceInfoWorker>(app).build().doWork() }

    private fun RecordedRequest.json(): JsonObject = JsonParser.parseString(body.readUtf8()).asJsonObject

    /**
     * Keyed by path, so the tick and log requests can arrive in either order; each takeRequest
     * waits up to 5 s, and a timeout fails through !!.
     */
    private fun takeRequests(count: Int) =
        List(count) { server.takeRequest(5, TimeUnit.SECONDS)!! }.associateBy { it.path }

    @Test
    fun aReportSendsWhatChangedAndAppliesTheReply() {
        enroll()
        val admin = ComponentName(app, KioskModeReceiver::class.java)
        val dpm = app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // Makes KioskModeReceiver the device owner so the camera policy applied from the reply
        // shows on the shadow DevicePolicyManager.
        shadowOf(dpm).setDeviceOwner(admin)
        // Responses in request order: the first tick reply with the block flag and records, then
        // the answer to the log post the permission record triggers, then the second tick reply.
        server.enqueue(reply(true, ""","permissions":[{"type_id":6,"value":2,"meta_data":"cam"}],"settings":[{"option_id":5,"option_state":1}]"""))
        server.enqueue(MockResponse().setBody("""{"success":true,"message":"ok","data":null}"""))
        server.enqueue(reply(false, ""","permissions":[],"settings":[]"""))

        assertEquals(WorkInfo.State.SUCCEEDED, runScheduledReport())
        val first = takeRequests(2)
        val tick = first.getValue("/api/device/tick")
        assertEquals("Bearer t-1", tick.getHeader("Authorization"))
        val sent = tick.json()
        // All 14 fields of the snapshot are sent, since no report had been accepted before.
        assertEquals(14, sent.size())
        assertEquals("192.168.1.23", sent["network_ip"].asString)
        assertEquals("ru.c17.tools_idmdm", sent["applications"].asJsonArray[0].asJsonObject["package"].asString)
        assertTrue(BlockStateManager.isBlocked.value)
        assertTrue(dpm.getCameraDisabled(admin))
        assertEquals(AudioManager.RINGER_MODE_SILENT, (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode)
        val log = first.getValue("/api/device/log").json()
        assertEquals(462, log["event_id"].asInt)
        assertEquals(0, log["type_id"].asInt)
        assertEquals("cam", log["meta_data"].asString)
        // The stored block state makes a fresh launch show the blocked screen.
        TestDevice.launchApp(app).use { compose.onNodeWithText("Device is blocked").assertExists() }

        assertEquals(WorkInfo.State.SUCCEEDED, runScheduledReport())
        // Nothing changed since the accepted first report, so the body is an empty object, and
        // is_blocked false then unblocks the device.
        assertEquals(0, server.takeRequest().json().size())
        assertFalse(BlockStateManager.isBlocked.value)
    }

    @Test
    fun anAppRemovedSinceTheLastReportIsSentMarkedRemoved() {
        enroll()
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = "com.example.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes" }
        })
        server.enqueue(reply(false))
        server.enqueue(reply(false))
        assertEquals(ListenableWorker.Result.success(), runReport())
        // The first report lists this app and the installed notes app.
        assertEquals(2, server.takeRequest().json()["applications"].asJsonArray.size())

        packages.removePackage("com.example.notes")
        assertEquals(ListenableWorker.Result.success(), runReport())
        // Only the removed app is sent, marked is_removed 1; this app is unchanged and left out.
        val removed = server.takeRequest().json()["applications"].asJsonArray.single().asJsonObject
        assertEquals("com.example.notes", removed["package"].asString)
        assertEquals(1, removed["is_removed"].asInt)
    }

    @Test
    fun aFailedReportIsRetriedAndSentWholeAgain() {
        enroll()
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(reply(false))
        // A 500 returns retry and saves no baseline, so the next run again sends all 14 fields.
        assertEquals(ListenableWorker.Result.retry(), runReport())
        assertEquals(14, server.takeRequest().json().size())
        assertEquals(ListenableWorker.Result.success(), runReport())
        assertEquals(14, server.takeRequest().json().size())
    }

    @Test
    fun withoutATokenTheReportFails() {
        SharedPreferenceHelper(app).saveServerUrl(TestDevice.urlOf(server))
        // With a URL but no token, the worker fails before any request reaches the server.
        assertEquals(ListenableWorker.Result.failure(), runReport())
        assertEquals(0, server.requestCount)
    }
}
