/*
 * Holds the preference helper and API service given to init, which must run before either is read,
 * because an unset lateinit property throws when read. It also formats log timestamps.
 */
package ru.c17.tools_idmdm.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.c17.tools_idmdm.data.ApiService
import ru.c17.tools_idmdm.data.SharedPreferenceHelper

object CommandExecutor {
    private lateinit var sharedPref: SharedPreferenceHelper
    private lateinit var apiService: ApiService

    fun init(sharedPref: SharedPreferenceHelper, apiService: ApiService) {
        this.sharedPref = sharedPref
        this.apiService = apiService
    }

    /**
     * The device's local time as "yyyy-MM-dd HH:mm:ss", the format the server's logs take.
     */
    fun getCurrentDateTime(): String {
        // Creates a new formatter on each call, so no formatter is shared between threads.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
    }
}
