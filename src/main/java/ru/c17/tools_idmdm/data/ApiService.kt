/*
 * Retrofit endpoints for enrollment, the periodic tick, log upload and token renewal. Every call
 * is a suspend POST that returns the raw Response, so callers check the status and body
 * themselves.
 */
package ru.c17.tools_idmdm.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import ru.c17.tools_idmdm.ResponseData

interface ApiService {

    @POST("api/device/enroll")
    suspend fun sendDeviceInfo(@Body data: AndroidData): Response<ResponseData>
    // смотрит что конкретно передается в параметры @Body параметры будут присвоены data в AndroidData

    @POST("api/device/tick")
    suspend fun updateDeviceInfo(@Header("Authorization") token: String, @Body data: @JvmSuppressWildcards Map<String, Any>): Response<ResponseUpdate>

    @POST("api/device/log")
    suspend fun uploadLog(@Header("Authorization") token: String, @Body data: LogData): Response<ResponseData>

    /**
     * Sends no body, only the Authorization header. TokenRefreshWorker passes "Bearer <token>"
     * here.
     */
    @POST("api/device/release")
    suspend fun updateToken(@Header("Authorization") token: String): Response<TokenRefreshDto>


}
