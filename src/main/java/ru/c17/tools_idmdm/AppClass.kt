/*
 * Sets up the application process. Hilt injects the preference helper, API service and worker
 * factory. onCreate hands them to the command, permission, block-state and settings singletons and
 * registers the activity tracker. WorkManager is set up to build its workers through Hilt.
 */
package ru.c17.tools_idmdm

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import ru.c17.tools_idmdm.data.ApiService
import ru.c17.tools_idmdm.data.SharedPreferenceHelper
import ru.c17.tools_idmdm.utils.ActivityTracker
import ru.c17.tools_idmdm.utils.BlockStateManager
import ru.c17.tools_idmdm.utils.CommandExecutor
import ru.c17.tools_idmdm.utils.PermissionExecutor
import ru.c17.tools_idmdm.utils.SettingsExecutor

@HiltAndroidApp
class AppClass: Hilt_AppClass(), Configuration.Provider {

    @Inject lateinit var sharedPref: SharedPreferenceHelper
    @Inject lateinit var apiService: ApiService
    @Inject lateinit var workerFactory: HiltWorkerFactory

    override fun onCreate() {
        // Hilt fills the injected fields inside this call, so the init calls below must come after
        // it or reading a lateinit field would throw.
        super.onCreate()
        CommandExecutor.init(sharedPref, apiService)
        PermissionExecutor.init(sharedPref, apiService)
        BlockStateManager.init(sharedPref)
        SettingsExecutor.init(sharedPref, apiService)
        registerActivityLifecycleCallbacks(ActivityTracker)
    }

    // WorkManager initializes on demand from this, so workers are built by Hilt's factory.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

}
