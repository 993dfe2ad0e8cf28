package ru.c17.tools_idmdm.data

/**
 * A permission record from the tick reply: type_id picks the policy, value is 0 or 1 to allow and
 * 2 to forbid, meta_data goes back to the server with the outcome.
 */
data class Permissions(
    val type_id: Int,
    val value: Int,
    val meta_data: String?
)
