/*
 * Renews the stored bearer token in the background: it reads the saved token and server URL,
 * points the shared Retrofit client at that URL, and posts the current token to the release
 * endpoint. A reply with a non-empty token and expiry is saved, and the next refresh is scheduled
 * from that expiry. A missing stored value or an empty body ends the work as failed. An
 * unsuccessful response or any exception asks WorkManager to retry.
 */
package ru.c17.tools_idmdm

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import ru.c17.tools_idmdm.data.ApiService
import ru.c17.tools_idmdm.data.RetrofitClient
import ru.c17.tools_idmdm.data.SharedPreferenceHelper

class TokenRefreshWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private val apiService: ApiService by lazy {
        RetrofitClient.getRetrofit().create(ApiService::class.java)
    }

    override suspend fun doWork(): Result {
        return try {
            val sharedPreferenceHelper = SharedPreferenceHelper(applicationContext)
            val currentToken = sharedPreferenceHelper.getToken() ?: return Result.failure()
            val serverUrl = sharedPreferenceHelper.getServerUrl() ?: return Result.failure()

            RetrofitClient.updateBaseUrl(serverUrl)

            val response = apiService.updateToken("Bearer $currentToken")

            if (response.isSuccessful) {
                val tokenData = response.body() ?: return Result.failure()

                val newToken = tokenData.data.token
                val newExpiryTime = tokenData.data.expires_at

                // If either field is empty, nothing is saved and the old token stays in place
                // until the retry.
                if (newToken.isNotEmpty() && newExpiryTime.isNotEmpty()) {
                    sharedPreferenceHelper.saveToken(newToken)
                    sharedPreferenceHelper.saveExpiryTime(newExpiryTime)
                    TokenRefreshScheduler.scheduleTokenRefresh(applicationContext, newExpiryTime)

                    Result.success()
                } else {
                    Result.retry()
                }
            } else {
                Result.retry()
            }
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
