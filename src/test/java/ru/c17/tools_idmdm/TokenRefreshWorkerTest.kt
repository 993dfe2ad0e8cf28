/*
 * Checks the token refresh worker against a local mock server, both when WorkManager runs it on
 * schedule and when the worker is built and run directly. TestDevice.setUp installs a test
 * WorkManager with a synchronous executor, so a scheduled refresh runs only after the test driver
 * marks its initial delay as met. enroll stores a server URL, a token and an expiry three hours
 * ahead in the app's preferences, and each test queues the server answer it needs. tearDown waits
 * for the app's HTTP calls to finish before it closes the server.
 */
package ru.c17.tools_idmdm

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.c17.tools_idmdm.data.SharedPreferenceHelper

@RunWith(RobolectricTestRunner::class)
class TokenRefreshWorkerTest {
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

    /**
     * Formats a time the given number of hours from now in the same text form that the stored
     * expiry is compared against. For example, 3 hours adds 10,800,000 ms to now.
     */
    private fun hoursAhead(hours: Int) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        .format(Date(System.currentTimeMillis() + hours * 3_600_000L))

    private fun enroll() {
        prefs.saveServerUrl(TestDevice.urlOf(server))
        prefs.saveToken("old")
        prefs.saveExpiryTime(hoursAhead(3))
    }

    /**
     * Picks the single unfinished item under the unique name, so once the refresh has replaced
     * itself this returns the replacement. first throws if every entry has finished.
     */
    private fun pendingRefresh(workManager: WorkManager) =
        workManager.getWorkInfosForUniqueWork("TokenRefreshWork").get().first { !it.state.isFinished }

    @Test
    fun theScheduledRefreshSavesTheNewTokenAndSchedulesTheNextOne() {
        enroll()
        val newExpiry = hoursAhead(24)
        server.enqueue(MockResponse().setBody(
            """{"success":true,"message":"ok","data":{"device_uuid":"u","token":"new","lastsee_at":"","expires_at":"$newExpiry"}}"""
        ))
        val workManager = WorkManager.getInstance(app)
        TokenRefreshScheduler.scheduleTokenRefresh(app, prefs.getExpiryTime()!!)
        val first = pendingRefresh(workManager).id
        // Releases the initial delay, so the synchronous executor runs the refresh now rather than
        // at the expiry-based time.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(first)
        // The refresh enqueues the next one under the same unique name, which replaces it.
        compose.waitUntil(5_000) { pendingRefresh(workManager).id != first }

        // The path and the Bearer header show that the refresh authenticated with the token it was
        // about to replace.
        val request = server.takeRequest()
        assertEquals("/api/device/release", request.path)
        assertEquals("Bearer old", request.getHeader("Authorization"))
        assertEquals("new", prefs.getToken())
        assertEquals(newExpiry, prefs.getExpiryTime())
        assertEquals(WorkInfo.State.ENQUEUED, pendingRefresh(workManager).state)
        // A count of 1 shows that the next refresh was only enqueued, not run.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun aRefusedRefreshKeepsTheOldTokenAndRetries() {
        enroll()
        server.enqueue(MockResponse().setResponseCode(401))
        // Calls doWork outside WorkManager, so its Result can be compared with retry() directly.
        val result = runBlocking { TestListenableWorkerBuilder<TokenRefreshWorker>(app).build().doWork() }
        assertEquals(ListenableWorker.Result.retry(), result)
        assertEquals("old", prefs.getToken())
    }

    @Test
    fun withNothingStoredTheRefreshFails() {
        // Without enroll there is no URL or token, so the worker is expected to give up before any
        // network call.
        val result = runBlocking { TestListenableWorkerBuilder<TokenRefreshWorker>(app).build().doWork() }
        assertEquals(ListenableWorker.Result.failure(), result)
        assertEquals(0, server.requestCount)
    }
}
