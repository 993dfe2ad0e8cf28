package ru.c17.tools_idmdm.data

/**
 * A settings record from the tick reply: option_id picks the setting, option_state 1 turns it on.
 */
data class MDMSettings(
    val option_id: Int,
    val option_state: Int
)
