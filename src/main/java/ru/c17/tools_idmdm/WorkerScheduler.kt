/*
 * Enqueues a one-time DeviceInfoWorker that runs only while a network connection is available.
 */
package ru.c17.tools_idmdm

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

class WorkerScheduler(private val workManager: WorkManager) {

    fun scheduleDeviceInfoWorker() {
        val request = OneTimeWorkRequest.Builder(DeviceInfoWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build()

        // With REPLACE, any pending or running job under this name is cancelled, so repeated calls
        // leave only the newest request queued.
        workManager.enqueueUniqueWork(
            "DeviceInfoWorker",
            ExistingWorkPolicy.REPLACE,
            request
        )
    }
}
