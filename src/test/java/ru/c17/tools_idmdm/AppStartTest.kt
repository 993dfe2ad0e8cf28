/*
 * Checks that the launcher intent shows the enrollment screen with the URL text the test looks for
 * and an Enroll button. It also checks that the application supplies a WorkManager configuration
 * with a worker factory.
 */
package ru.c17.tools_idmdm

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launcherIntentOpensTheEnrollmentScreen() {
        val app = ApplicationProvider.getApplicationContext<AppClass>()
        TestDevice.launchApp(app).use {
            compose.onNodeWithText("http://203.0.113.10").assertExists()
            compose.onNodeWithText("Enroll").assertExists()
            assertNotNull(app.workManagerConfiguration.workerFactory)
        }
    }
}
