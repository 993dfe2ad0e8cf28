/*
 * Holds one action: a numeric type plus optional metadata and name.
 */
package ru.c17.tools_idmdm.data

data class ActionsData(
    val type_id: Int,
    val meta_data: String?,
    val name: String?,
)
