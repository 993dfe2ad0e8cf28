/*
 * Keeps the device's enrollment state, token, expiry, server URL and blocked flag in the private
 * preferences file "EnrollmentPrefs". Each setter writes with apply(), so getters see the new
 * value at once while the disk write finishes in the background. Unset keys read as null or false.
 */
package ru.c17.tools_idmdm.data

import android.content.Context
import javax.inject.Inject

class SharedPreferenceHelper @Inject constructor(private val context: Context) {

    private val sharedPreferences = context.getSharedPreferences("EnrollmentPrefs", Context.MODE_PRIVATE)

    /**
     * Also sets is_enrolled in the same edit, so even saving an empty string marks the device
     * enrolled.
     */
    fun saveEnrollmentData(data: String) {
        with(sharedPreferences.edit()) {
            putString("enrollment_data", data)
            putBoolean("is_enrolled", true)
            apply()
        }
    }

    fun getEnrollmentData(): String? {
        return sharedPreferences.getString("enrollment_data", null)
    }

    /**
     * False until saveEnrollmentData runs, and false again after clearData.
     */
    fun isDeviceEnrolled(): Boolean {
        return sharedPreferences.getBoolean("is_enrolled", false)
    }

    fun saveToken(token: String) {
        with(sharedPreferences.edit()) {
            putString("enrollment_token", token)
            apply()
        }
    }

    fun getToken(): String? {
        return sharedPreferences.getString("enrollment_token", null)
    }

    fun saveExpiryTime(expiryTime: String) {
        with(sharedPreferences.edit()) {
            putString("expiry_time", expiryTime)
            apply()
        }
    }

    fun getExpiryTime(): String? {
        return sharedPreferences.getString("expiry_time", null)
    }

    fun saveServerUrl(url: String) {
        with(sharedPreferences.edit()) {
            putString("server_url", url)
            apply()
        }
    }

    fun getServerUrl(): String? {
        return sharedPreferences.getString("server_url", null)
    }

    fun saveBlocked(blocked: Boolean) {
        with(sharedPreferences.edit()) {
            putBoolean("is_blocked", blocked)
            apply()
        }
    }

    /**
     * Defaults to false when saveBlocked has never run.
     */
    fun isDeviceBlocked(): Boolean {
        return sharedPreferences.getBoolean("is_blocked", false)
    }

    /**
     * Removes every key in the file, including the server URL and blocked flag, so all getters
     * return null or false afterwards.
     */
    fun clearData() {
        with(sharedPreferences.edit()) {
            clear()
            apply()
        }
    }
}
