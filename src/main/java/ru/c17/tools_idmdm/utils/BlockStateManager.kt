package ru.c17.tools_idmdm.utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.c17.tools_idmdm.data.SharedPreferenceHelper

/**
 * Holds the blocked flag the server sends with each device report. It is stored through
 * SharedPreferenceHelper, so a restart keeps the device blocked.
 */
object BlockStateManager {
    /**
     * init must run before setBlocked. Otherwise this lateinit access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharedPref: SharedPreferenceHelper
    private val blocked = MutableStateFlow(false)
    val isBlocked: StateFlow<Boolean> = blocked.asStateFlow()

    fun init(sharedPref: SharedPreferenceHelper) {
        this.sharedPref = sharedPref
        blocked.value = sharedPref.isDeviceBlocked()
    }

    fun setBlocked(isBlocked: Boolean) {
        // The value is stored before the flow emits, so observers never see a value that is not
        // persisted.
        sharedPref.saveBlocked(isBlocked)
        blocked.value = isBlocked
    }
}
