/*
 * Checks that PermissionExecutor applies policy records and uploads a log for each outcome, and
 * that SettingsExecutor either switches a device setting or opens the matching settings screen.
 * setUp stores a server URL and token and queues twelve success replies, which covers the eleven
 * uploads made by the busiest test. loggedOutcomes reads the uploads back into a map keyed by
 * meta_data, so the checks do not depend on the order in which uploads arrive. Device ownership is
 * granted through the DevicePolicyManager shadow only in the test that needs it.
 */
package ru.c17.tools_idmdm.utils

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.UserManager
import android.provider.Settings
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.c17.tools_idmdm.AppClass
import ru.c17.tools_idmdm.TestDevice
import ru.c17.tools_idmdm.data.MDMSettings
import ru.c17.tools_idmdm.data.Permissions
import ru.c17.tools_idmdm.data.SharedPreferenceHelper

@RunWith(RobolectricTestRunner::class)
class RecordExecutorsTest {
    private val server = MockWebServer()
    private lateinit var app: AppClass
    private lateinit var dpm: DevicePolicyManager
    private lateinit var userManager: UserManager

    @Before
    fun setUp() {
        app = TestDevice.setUp()
        dpm = app.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        userManager = app.getSystemService(Context.USER_SERVICE) as UserManager
        server.start()
        // Twelve replies cover the eleven log uploads made by the first test, with one to spare.
        repeat(12) { server.enqueue(MockResponse().setBody("""{"success":true,"message":"ok","data":null}""")) }
        SharedPreferenceHelper(app).apply {
            saveServerUrl(TestDevice.urlOf(server))
            saveToken("t-1")
        }
    }

    @After
    fun tearDown() = TestDevice.shutDown(server)

    /** The logged outcomes, as meta_data to (type_id, event_id). */
    private fun loggedOutcomes(count: Int) = List(count) {
        // Each upload has five seconds to arrive. A timeout returns null, and the !! then fails
        // the test.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/device/log", request.path)
        val log = JsonParser.parseString(request.body.readUtf8()).asJsonObject
        // Equal meta_data values would collapse into one map entry, so every call within a test
        // uses distinct text.
        log["meta_data"].asString to (log["type_id"].asInt to log["event_id"].asInt)
    }.toMap()

    /**
     * Builds a Permissions record from a type id, a value and the meta text, which comes back as
     * meta_data in the log upload.
     */
    private fun apply(typeId: Int, value: Int, meta: String) =
        PermissionExecutor.executePermission(app, Permissions(typeId, value, meta))

    @Test
    fun eachPermissionRecordSetsItsPolicyAndLogsTheSuccessId() {
        val admin = PermissionExecutor.getAdminComponent(app)
        // Without this, the records are expected to fail, as the second test shows.
        shadowOf(dpm).setDeviceOwner(admin)
        // Value 2 on each of types 0 through 7 is expected to forbid that type's feature.
        for (typeId in 0..7) apply(typeId, 2, "forbid-$typeId")

        // Together, the eight records are expected to set these seven user restrictions and
        // disable the camera.
        for (restriction in listOf(
            UserManager.DISALLOW_FACTORY_RESET, UserManager.DISALLOW_ADD_USER, UserManager.DISALLOW_CONFIG_WIFI,
            UserManager.DISALLOW_CONFIG_TETHERING, UserManager.DISALLOW_CONFIG_BLUETOOTH,
            UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS, UserManager.DISALLOW_AIRPLANE_MODE
        )) assertTrue(restriction, userManager.hasUserRestriction(restriction))
        assertTrue(dpm.getCameraDisabled(admin))
        val logged = loggedOutcomes(8)
        // Success ids step by two from 450, one per type, and type_id 0 marks success. For
        // example, type 3 gives 450 + 2 × 3 = 456.
        val successIds = listOf(450, 452, 454, 456, 458, 460, 462, 464)
        for (typeId in 0..7) assertEquals(0 to successIds[typeId], logged["forbid-$typeId"])

        // Value 0 lifts the Wi-Fi restriction and value 1 re-enables the camera. Value 3 on type 0
        // is expected to be treated as a failure and log type 2 with id 451.
        apply(1, 0, "allow-wifi")
        apply(6, 1, "allow-camera")
        apply(0, 3, "system-3")
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI))
        assertFalse(dpm.getCameraDisabled(admin))
        val later = loggedOutcomes(3)
        assertEquals(0 to 452, later["allow-wifi"])
        assertEquals(2 to 451, later["system-3"])
    }

    @Test
    fun withoutDeviceOwnerARecordChangesNothingAndLogsTheFailureId() {
        // No device owner is set here, so each record is expected to change nothing.
        apply(0, 2, "system")
        apply(1, 2, "wifi")
        apply(7, 2, "airplane")
        // Each failure id is its type's success id plus one. For example, Wi-Fi is type 1, giving
        // 452 + 1 = 453, and airplane mode is type 7, giving 464 + 1 = 465.
        assertEquals(
            mapOf("system" to (2 to 451), "wifi" to (2 to 453), "airplane" to (2 to 465)), loggedOutcomes(3)
        )
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_CONFIG_WIFI))
    }

    @Test
    fun aLogUploadThatFailsLeavesTheAppRunning() {
        // Collects exceptions from any thread, including the one doing the upload, so the test can
        // check for them.
        val uncaught = CopyOnWriteArrayList<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            // With the server closed, the upload after apply cannot connect.
            server.shutdown()
            apply(1, 2, "wifi")
            // Stops waiting at the first uncaught exception or at the first log line under the
            // PermissionExecutor tag.
            TestDevice.waitUntil { uncaught.isNotEmpty() || ShadowLog.getLogsForTag("PermissionExecutor").isNotEmpty() }
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            // Restores the previous handler, so later tests do not collect into this list.
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun settingsRecordsSwitchTheDeviceOrOpenTheirSettingsScreen() {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Record 1 with 0 turns Wi-Fi off, 5 with 1 sets silent mode, and 7 with 1 turns on
        // auto-rotation.
        SettingsExecutor.executePermission(app, MDMSettings(1, 0))
        SettingsExecutor.executePermission(app, MDMSettings(5, 1))
        SettingsExecutor.executePermission(app, MDMSettings(7, 1))
        assertFalse(wifi.isWifiEnabled)
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.ringerMode)
        assertEquals(1, Settings.System.getInt(app.contentResolver, Settings.System.ACCELEROMETER_ROTATION))

        SettingsExecutor.executePermission(app, MDMSettings(1, 1))
        SettingsExecutor.executePermission(app, MDMSettings(5, 0))
        assertTrue(wifi.isWifiEnabled)
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.ringerMode)

        // Records 6 and 4 open the roaming and location settings screens, in that order.
        SettingsExecutor.executePermission(app, MDMSettings(6, 1))
        SettingsExecutor.executePermission(app, MDMSettings(4, 1))
        for (action in listOf(Settings.ACTION_DATA_ROAMING_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS)) {
            // nextStartedActivity returns started intents oldest first, so the list order must
            // match the order of the calls above.
            val started = shadowOf(app).nextStartedActivity
            assertEquals(action, started.action)
            // Starting an activity from an application context, rather than from an activity,
            // needs FLAG_ACTIVITY_NEW_TASK.
            assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        }
    }
}
