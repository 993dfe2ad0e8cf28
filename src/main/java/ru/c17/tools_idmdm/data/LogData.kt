/*
 * Holds one log entry: type and event codes, optional metadata, and a datetime string.
 */
package ru.c17.tools_idmdm.data

data class LogData(
    val type_id:Int,
    val event_id:Int,
    val meta_data:String?,
    val datetime:String
)
