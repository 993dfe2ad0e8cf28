/*
 * Drives the enrollment screen with Compose test actions against a local mock server and checks
 * what each server answer leaves on screen, in preferences and in WorkManager. Each test launches
 * the app's launcher activity, types a URL into the text field and presses Enroll. It then polls
 * for up to five seconds for an expected text, since the request completes off the test thread.
 * The mock server answers in the order replies were enqueued, so each test queues them in the
 * order the app makes its requests. After the scenario closes, the recorded requests are read back
 * to check paths, headers and bodies.
 */
package ru.c17.tools_idmdm.screens

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.work.WorkManager
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import java.util.logging.SimpleFormatter
import java.util.logging.StreamHandler
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.c17.tools_idmdm.AppClass
import ru.c17.tools_idmdm.TestDevice
import ru.c17.tools_idmdm.data.SharedPreferenceHelper

@RunWith(RobolectricTestRunner::class)
class EnrollmentTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = MockWebServer()
    private lateinit var app: AppClass
    private lateinit var prefs: SharedPreferenceHelper

    @Before
    fun setUp() {
        app = TestDevice.setUp()
        prefs = SharedPreferenceHelper(app)
        server.start()
    }

    @After
    fun tearDown() = TestDevice.shutDown(server)

    private fun enroll(url: String) {
        // hasSetTextAction must match exactly one node here, because onNode fails when a second
        // editable field also matches.
        compose.onNode(hasSetTextAction()).performTextReplacement(url)
        compose.onNodeWithText("Enroll").performClick()
    }

    /**
     * Uses onAllNodes so that zero matches gives an empty list while polling, instead of an
     * assertion failure.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * A successful enroll answer whose token t-1 and far-future expiry the tests expect to be
     * saved exactly as sent.
     */
    private fun enrolledReply() = MockResponse().setBody(
        """{"success":true,"message":"ok","data":{"device_uuid":"u","token":"t-1","lastsee_at":"","expires_at":"2099-01-01 10:00:00"}}"""
    )

    @Test
    fun enrollingWithTheTypedUrlSavesTheTokenAndStartsTheDeviceJobs() {
        // The replies are queued in order: first the enroll answer, then the answer to the launch
        // log the app sends once it is enrolled.
        server.enqueue(enrolledReply())
        server.enqueue(MockResponse().setBody("""{"success":true,"message":"ok","data":null}"""))
        val httpLog = ByteArrayOutputStream()
        val httpLogHandler = StreamHandler(httpLog, SimpleFormatter())
        // Attaches a handler to the logger named after OkHttpClient, so the test can inspect what
        // the HTTP logging printed.
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(httpLogHandler)
        TestDevice.launchApp(app).use {
            enroll(TestDevice.urlOf(server))
            waitFor("Device enrolled")
            compose.onNodeWithText("Version: 1.0").assertExists()
            // This is the Wi-Fi address that TestDevice.setUp gave the device.
            compose.onNodeWithText("192.168.1.23").assertExists()
            // A configuration change composes the enrolled screen again with the same view model.
            it.recreate()
            waitFor("Device enrolled")
        }
        val enrollRequest = server.takeRequest()
        assertEquals("/api/device/enroll", enrollRequest.path)
        val sent = JsonParser.parseString(enrollRequest.body.readUtf8()).asJsonObject
        // A canonical hyphenated UUID string is 36 characters long.
        assertEquals(36, sent["uuid"].asString.length)
        assertEquals(0, sent["charging_state"].asInt)
        // The reported application list is expected to begin with this app's own package.
        assertEquals("ru.c17.tools_idmdm", sent["applications"].asJsonArray[0].asJsonObject["package"].asString)
        assertEquals("t-1", prefs.getToken())
        assertEquals("2099-01-01 10:00:00", prefs.getExpiryTime())
        assertEquals(TestDevice.urlOf(server), prefs.getServerUrl())
        // The HTTP log names the calls but keeps the token out of the device log.
        httpLogHandler.flush()
        // Removes the handler so that later requests in this or other tests do not write into this
        // buffer.
        Logger.getLogger(OkHttpClient::class.java.name).removeHandler(httpLogHandler)
        assertTrue(httpLog.toString().contains("/api/device/enroll"))
        assertFalse(httpLog.toString().contains("t-1"))

        // The launch log may arrive after the enrolled screen appears, so this waits up to five
        // seconds. A timeout returns null, and the !! then fails the test.
        val launchLog = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/device/log", launchLog.path)
        assertEquals("Bearer t-1", launchLog.getHeader("Authorization"))
        // Event id 300 is the value this test expects the launch log to carry.
        assertEquals(300, JsonParser.parseString(launchLog.body.readUtf8()).asJsonObject["event_id"].asInt)
        val workManager = WorkManager.getInstance(app)
        // Exactly one entry under each unique name shows that each job was scheduled once, even
        // though the screen was composed twice.
        assertEquals(1, workManager.getWorkInfosForUniqueWork("TokenRefreshWork").get().size)
        assertEquals(1, workManager.getWorkInfosForUniqueWork("DeviceInfoWorker").get().size)
        // The launch is logged once per view model, however often its screen is composed.
        assertEquals(2, server.requestCount)

        // A restart of the enrolled app opens on its enrolled screen.
        TestDevice.launchApp(app).use { waitFor("Device already enrolled") }
    }

    @Test
    fun anEmptyOrMalformedUrlIsRefusedWithoutARequest() {
        TestDevice.launchApp(app).use {
            // An empty string, and a URL missing the colon after the scheme, must both be refused.
            enroll("")
            waitFor("Invalid server URL")
            enroll("http//127.0.0.1")
            waitFor("Invalid server URL")
        }
        // No request and no saved URL show that the check happens before any save or network call.
        assertEquals(0, server.requestCount)
        assertNull(prefs.getServerUrl())
    }

    @Test
    fun aWithheldApprovalWaitsUntilTheCheckFindsTheDeviceApproved() {
        // The first enroll answer has success set to false, which the screen shows as pending
        // approval. The second answer, fetched by Check approval, completes the enrollment.
        server.enqueue(MockResponse().setBody("""{"success":false,"message":"waiting","data":null}"""))
        server.enqueue(enrolledReply())
        TestDevice.launchApp(app).use {
            enroll(TestDevice.urlOf(server))
            waitFor("Device approval required")
            assertNull(prefs.getToken())
            compose.onNodeWithText("Check approval").performClick()
            waitFor("Device enrolled")
        }
        // Both requests go to the enroll path, so Check approval repeats the enroll call rather
        // than calling another endpoint.
        assertEquals("/api/device/enroll", server.takeRequest().path)
        assertEquals("/api/device/enroll", server.takeRequest().path)
        assertEquals("t-1", prefs.getToken())
    }

    @Test
    fun aBlockedDeviceGetsTheBlockedScreen() {
        server.enqueue(MockResponse().setResponseCode(403).setBody("""{"success":false,"message":"blocked","data":null}"""))
        TestDevice.launchApp(app).use {
            enroll(TestDevice.urlOf(server))
            waitFor("Device is blocked")
        }
        assertFalse(prefs.isDeviceEnrolled())
    }

    @Test
    fun failedAnswersShowTheirMessageAndKeepTheFormForARetry() {
        // A 500, then a 204 with no body, then a closed port: each failure shows its own message
        // and leaves the form ready for another attempt.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setResponseCode(204))
        TestDevice.launchApp(app).use {
            enroll(TestDevice.urlOf(server))
            waitFor("The server answered with an error.")
            enroll(TestDevice.urlOf(server))
            waitFor("The server sent an empty response.")
            server.shutdown()
            enroll(TestDevice.urlOf(server))
            waitFor("Network failure: the server could not be reached.")
        }
        assertFalse(prefs.isDeviceEnrolled())
    }
}
