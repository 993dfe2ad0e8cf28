/*
 * Derives a stable identifier by hashing IMEI, or Android ID when IMEI is null or empty, with MD5.
 * It prints the 16 digest bytes as hex in the 8-4-4-4-12 UUID layout, and equal input always gives
 * an equal string.
 */
package ru.c17.tools_idmdm.utils

import java.security.MessageDigest

object UUIDHelper {
    /**
     * Генерация UUID на основе IMEI или Android ID
     */
    fun generateUUID(imei: String?, androidId: String?): String {
        // Throws when both values are null or empty.
        val input = if (!imei.isNullOrEmpty()) imei else androidId?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("Both IMEI and Android ID are null or empty.")
        return formatUUID(md5(input))
    }

    /**
     * Хэширование строки алгоритмом MD5
     */
    fun md5(input: String): ByteArray {
        val md = MessageDigest.getInstance("MD5")
        return md.digest(input.toByteArray())
    }

    /**
     * Преобразование MD5 хэша в формат UUID
     */
    fun formatUUID(md5Hash: ByteArray): String {
        // %02x prints a Byte as unsigned, so -1 becomes ff. At least 16 bytes are required.
        return String.format(
            "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
            md5Hash[0], md5Hash[1], md5Hash[2], md5Hash[3],
            md5Hash[4], md5Hash[5], md5Hash[6], md5Hash[7],
            md5Hash[8], md5Hash[9], md5Hash[10], md5Hash[11],
            md5Hash[12], md5Hash[13], md5Hash[14], md5Hash[15]
        )
    }
}
