/*
 * Holds one result: its payload, a message text and a success flag.
 */
package ru.c17.tools_idmdm

data class ResponseData(val data: Any, val message: String, val success: Boolean)
