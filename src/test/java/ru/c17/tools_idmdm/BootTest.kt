/*
 * Robolectric tests of the boot path and of DeviceControlActivity. A BOOT_COMPLETED broadcast must
 * start BootForegroundService, which posts a foreground notification on boot_channel, starts
 * MainActivity and stops itself. DeviceControlActivity opened with metaData "lock" must finish
 * without starting another activity.
 */
package ru.c17.tools_idmdm

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.c17.tools_idmdm.screens.DeviceControlActivity

@RunWith(RobolectricTestRunner::class)
class BootTest {
    private val app = ApplicationProvider.getApplicationContext<AppClass>()

    @Test
    fun bootStartsTheServiceThatBringsUpTheLauncher() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Idling the main looper delivers the broadcast before the started service is read.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(BootForegroundService::class.java.name, started.component!!.className)

        // Builds the service from the intent the receiver started, then runs onCreate and
        // onStartCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(BootForegroundService::class.java, started).create().startCommand(0, 1).get()
        assertEquals("boot_channel", shadowOf(service).lastForegroundNotification.channelId)
        // Idles again so anything the service posted to the main looper runs before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun deviceControlActivityFinishesWithoutStartingItselfAgain() {
        val intent = Intent(app, DeviceControlActivity::class.java).putExtra("metaData", "lock")
        val activity = Robolectric.buildActivity(DeviceControlActivity::class.java, intent).setup().get()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
