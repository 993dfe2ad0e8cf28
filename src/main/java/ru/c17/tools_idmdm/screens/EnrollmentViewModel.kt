/*
 * View model behind the enrollment screen. handleIntent validates and stores a server URL, then
 * enroll posts DeviceInfoFetcher's data and maps the reply onto state. A successful reply stores
 * the token, its expiry and the raw data through SharedPreferenceHelper, where DeviceInfoWorker
 * later reads them. handleEnrollmentSuccess schedules token refresh from the stored expiry, and
 * startPeriodicDeviceUpdates keeps scheduling DeviceInfoWorker. enroll's callers set
 * RetrofitClient's base URL first, from the submitted or stored URL.
 */
package ru.c17.tools_idmdm.screens

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.ParseException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import ru.c17.tools_idmdm.DeviceInfoFetcher
import ru.c17.tools_idmdm.R
import ru.c17.tools_idmdm.TokenRefreshScheduler
import ru.c17.tools_idmdm.WorkerScheduler
import ru.c17.tools_idmdm.data.ApiService
import ru.c17.tools_idmdm.data.BasicLog
import ru.c17.tools_idmdm.data.DeviceToken
import ru.c17.tools_idmdm.data.LogData
import ru.c17.tools_idmdm.data.RetrofitClient
import ru.c17.tools_idmdm.data.SharedPreferenceHelper
import ru.c17.tools_idmdm.utils.BlockStateManager
import ru.c17.tools_idmdm.utils.CommandExecutor

@HiltViewModel
class EnrollmentViewModel @Inject constructor(
    private val sharedPref: SharedPreferenceHelper,
    private val apiService: ApiService,
    private val deviceInfoFetcher: DeviceInfoFetcher,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Computed once at construction: an enrolled device starts at Success, and RetrofitClient is
     * pointed back at the stored server.
     */
    private val _state = MutableStateFlow(initialState())
    val state: StateFlow<EnrollmentState> = _state.asStateFlow()

    private var deviceUpdates: Job? = null
    private var launchLogged = false

    private fun initialState(): EnrollmentState {
        if (!sharedPref.isDeviceEnrolled()) return EnrollmentState.Idle
        sharedPref.getServerUrl()?.let { RetrofitClient.updateBaseUrl(it) }
        return EnrollmentState.Success(R.string.device_already_enrolled)
    }

    fun handleIntent(intent: EnrollmentIntent) {
        when (intent) {
            is EnrollmentIntent.SubmitUrl -> {
                // toHttpUrlOrNull needs an http or https scheme, so a bare host with a port gives
                // Error, and nothing is stored or sent.
                if (intent.url.toHttpUrlOrNull() == null) {
                    _state.value = EnrollmentState.Error(R.string.invalid_url)
                    return
                }
                // The URL is stored only after it passes validation, so the worker and pollServer
                // later reach the same server.
                RetrofitClient.updateBaseUrl(intent.url)
                sharedPref.saveServerUrl(intent.url)
                enroll()
            }
        }
    }

    /**
     * Asks the stored server again, e.g. whether the device has been approved.
     */
    fun pollServer() {
        sharedPref.getServerUrl()?.let { RetrofitClient.updateBaseUrl(it) }
        enroll()
    }

    private fun enroll() {
        viewModelScope.launch {
            // The branches are tested in order, and a 403 is also unsuccessful, so it must be
            // checked before isSuccessful. For example, 403 gives DeviceIsBlocked, 500 gives
            // server_error, and a 200 whose body says success false gives AwaitingApproval.
            _state.value = try {
                val response = apiService.sendDeviceInfo(deviceInfoFetcher.getDeviceInfo())
                val body = response.body()
                when {
                    response.code() == 403 -> EnrollmentState.DeviceIsBlocked
                    !response.isSuccessful -> EnrollmentState.Error(R.string.server_error)
                    body == null -> EnrollmentState.Error(R.string.empty_response_error)
                    !body.success -> EnrollmentState.AwaitingApproval
                    else -> {
                        val gson = Gson()
                        // body.data is serialized to JSON and read back as DeviceToken, and that
                        // same JSON is stored as the enrollment data.
                        val dataJson = gson.toJson(body.data)
                        val deviceToken = gson.fromJson(dataJson, DeviceToken::class.java)
                        sharedPref.saveToken(deviceToken.token)
                        sharedPref.saveExpiryTime(deviceToken.expires_at)
                        sharedPref.saveEnrollmentData(dataJson)
                        EnrollmentState.Success(R.string.device_enrolled)
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the request or from storing the token, for example an
                // unreachable host, all end as network_failure.
                Log.e("EnrollmentViewModel", "Enrollment failed", e)
                EnrollmentState.Error(R.string.network_failure)
            }
        }
    }

    fun isBlocked(): StateFlow<Boolean> = BlockStateManager.isBlocked

    /**
     * Reads from the context passed in, not the injected one; versionName may be null.
     */
    fun getAppVersion(context: Context): String? {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    fun handleEnrollmentSuccess(context: Context) {
        // Without a stored expiry nothing is scheduled; a ParseException from scheduling is
        // logged, and the enrollment still stands.
        val expiresAt = sharedPref.getExpiryTime() ?: return
        try {
            TokenRefreshScheduler.scheduleTokenRefresh(context, expiresAt)
        } catch (e: ParseException) {
            Log.e("EnrollmentViewModel", "Unreadable expiry time: $expiresAt", e)
        }
    }

    /**
     * Starts the report loop once per view model; later calls do nothing.
     */
    fun startPeriodicDeviceUpdates() {
        if (deviceUpdates != null) return
        // The loop schedules the worker again every DEVICE_UPDATE_INTERVAL_MS until viewModelScope
        // is cancelled when the view model is cleared.
        deviceUpdates = viewModelScope.launch {
            val scheduler = WorkerScheduler(WorkManager.getInstance(context))
            while (true) {
                scheduler.scheduleDeviceInfoWorker()
                delay(DEVICE_UPDATE_INTERVAL_MS)
            }
        }
    }

    /**
     * Posts the launch to the server's log once per view model.
     */
    fun logAppLaunched() {
        if (launchLogged) return
        // Set before the token check, so a missing token still counts as logged and later calls do
        // nothing; a failed upload is only logged.
        launchLogged = true
        val token = sharedPref.getToken() ?: return
        viewModelScope.launch {
            try {
                apiService.uploadLog(
                    "Bearer $token",
                    LogData(0, BasicLog.loginSuccessfully, null, CommandExecutor.getCurrentDateTime())
                )
            } catch (e: Exception) {
                Log.e("EnrollmentViewModel", "Launch log not sent", e)
            }
        }
    }

    companion object {
        /**
         * 5 × 60 × 1000 = 300000 ms, which is five minutes.
         */
        const val DEVICE_UPDATE_INTERVAL_MS = 5 * 60 * 1000L
    }
}
