/*
 * Retrofit interface with two suspending POST calls, enroll and tick, each sending an AndroidData
 * body and returning ResponseData.
 */
package ru.c17.tools_idmdm

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("api/device/enroll")
    suspend fun sendDeviceInfo(@Body data: AndroidData): Response<ResponseData>

    @POST("api/device/tick")
    suspend fun updateDeviceInfo(@Body data: AndroidData): Response<ResponseData>
}
