package ru.c17.tools_idmdm

import java.security.MessageDigest

object UUIDHelper {

    /**
     * Generates a UUID-formatted string from the MD5 hash of the IMEI or Android ID.
     *
     * @param imei IMEI of the device
     * @param androidId Android ID of the device
     * @return A UUID-formatted string
     */
    fun generateUUID(imei: String?, androidId: String?): String {
        // An empty IMEI falls back to androidId. The exception is thrown when both are null or
        // empty.
        val source = imei?.takeIf { it.isNotEmpty() } ?: androidId?.takeIf { it.isNotEmpty() }
        ?: throw IllegalArgumentException("Both IMEI and Android ID are null or empty.")

        // Create an MD5 hash from the source
        val md5Hash = md5(source)

        // Create a UUID from the hash
        return formatUUID(md5Hash)
    }

    private fun md5(input: String): ByteArray {
        val messageDigest = MessageDigest.getInstance("MD5")
        // Kotlin encodes the string as UTF-8, so the same source always yields the same 16 bytes.
        return messageDigest.digest(input.toByteArray())
    }

    /**
     * 16 bytes become 32 hex digits grouped 8-4-4-4-12.
     */
    private fun formatUUID(md5Hash: ByteArray): String {
        // Lays out the MD5 hash in UUID form (no version bits are set, not a standard UUIDv3)
        return String.format(
            "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
            *md5Hash.toTypedArray()
        )
    }
}
