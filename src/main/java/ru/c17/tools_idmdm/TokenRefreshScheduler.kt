/*
 * Schedules one background token refresh an hour before a given expiry time, using WorkManager
 * unique work so each new call replaces any refresh still pending.
 */
package ru.c17.tools_idmdm

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

object TokenRefreshScheduler {
    @Throws(ParseException::class)
    fun scheduleTokenRefresh(context: Context, expiresAt: String) {
        // expiresAt must match this pattern, and it is read in the device's default time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val expirationDate = dateFormat.parse(expiresAt) ?: return
        // Refresh one hour before the token expires
        val delayMillis = expirationDate.time - 60 * 60 * 1000 - System.currentTimeMillis()
        // If the expiry is an hour away or less, nothing is scheduled.
        if (delayMillis > 0) {
            val refreshWorkRequest = OneTimeWorkRequestBuilder<TokenRefreshWorker>()
                .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.MINUTES)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                "TokenRefreshWork", ExistingWorkPolicy.REPLACE, refreshWorkRequest
            )
        }
    }
}
