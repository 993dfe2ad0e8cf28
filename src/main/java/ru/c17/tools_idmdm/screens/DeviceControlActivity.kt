/*
 * Shows no screen: it hands the "metaData" extra to blockDevice and closes at once, while
 * blockDevice relaunches this activity in a new task only for non-activity contexts.
 */
package ru.c17.tools_idmdm.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

class DeviceControlActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra is passed on as an empty string.
        blockDevice(this, intent.getStringExtra("metaData") ?: "")
        finish()
    }

    // Starts this activity in a new task when called from a non-activity context.
    fun blockDevice(context: Context, metaData: String) {
        if (context !is Activity) {
            val intent = Intent(context, DeviceControlActivity::class.java)
            // Android needs this flag to start an activity from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("metaData", metaData)
            context.startActivity(intent)
        }
    }
}
