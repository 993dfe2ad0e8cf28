/*
 * A short-lived foreground service that opens the app's launcher activity. onCreate registers a
 * low-importance notification channel. onStartCommand shows a notification on that channel and
 * goes foreground. It then posts to the main thread, which starts the launch activity in a new
 * task and stops the service.
 */
package ru.c17.tools_idmdm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat

class BootForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The channel id must match the one registered in createNotificationChannel, or the
        // notification has no channel on API 26 and above.
        val notification = NotificationCompat.Builder(this, "boot_channel")
            .setContentTitle("Preparing App")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

        startForeground(1, notification)

        // Старт Activity через Handler (в main thread)
        Handler(Looper.getMainLooper()).post {
            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            launchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(launchIntent)

            // Останавливаем сервис после запуска UI
            stopSelf()
        }
        // START_NOT_STICKY means that if the process is killed, the system does not recreate this
        // one-shot service.
        return START_NOT_STICKY
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26. Below that, the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "boot_channel",
                "Boot Launch Channel",
                NotificationManager.IMPORTANCE_LOW
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(channel)
        }
    }
}
