/*
 * Renders the device enrollment screen from the view model's state flow and a separate blocked
 * flag, which overrides everything else. The server address the user types lives in local Compose
 * state. It is prefilled from stored preferences once the device is enrolled, and the Idle and
 * Error layouts send it to the view model as a SubmitUrl intent. On success the screen shows a
 * status message, a clock that ticks each second, the Wi-Fi IP address and the app version, and it
 * calls the view model's success, update and logging methods. While approval is pending, a button
 * asks the view model to poll the server again.
 */
package ru.c17.tools_idmdm.screens

import android.content.Context
import android.net.wifi.WifiManager
import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.delay
import ru.c17.tools_idmdm.DeviceIsBlockedScreen
import ru.c17.tools_idmdm.R
import ru.c17.tools_idmdm.data.SharedPreferenceHelper
import ru.c17.tools_idmdm.utils.CommandExecutor

@Composable
fun EnrollmentScreen(model: EnrollmentViewModel = hiltViewModel()) {
    // Kept in remember so the typed text survives recomposition; it starts from a fixed default
    // and is replaced only by the stored address in the effect below, or by the user's edits.
    val url = remember { mutableStateOf("http://203.0.113.10") }
    val state = model.state.collectAsState()

    val context = LocalContext.current

    // The helper is created and the enrolled flag is read during composition, so both happen again
    // on each recomposition of this function; only a change in the flag's value restarts the
    // effect keyed on it.
    val sharedPreferences = SharedPreferenceHelper(context)
    val isEnrolled = sharedPreferences.isDeviceEnrolled()

    // Connection info is read on each composition and is not observed, so the IP shown on success
    // reflects the moment of the last recomposition rather than live network changes.
    val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    val wifiInfo = wifiManager.connectionInfo

    // Runs on first composition and again whenever isEnrolled changes value. When enrolled, a
    // missing stored URL becomes an empty string, so the field shows blank instead of the default.
    // When not enrolled, the default stays.
    LaunchedEffect(isEnrolled) {
        if (isEnrolled) {
            url.value = sharedPreferences.getServerUrl() ?: ""
        }
    }

    // Checked before any layout, and the early return means a blocked device never composes the
    // Box or any state branch, whatever the enrollment state is.
    val isBlocked = model.isBlocked().collectAsState()
    if (isBlocked.value) {
        DeviceIsBlockedScreen()
        return
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The state flow can also report a blocked device. That case shows the same blocked screen
        // as the flag above, and every other state goes to the centred column.
        when (state.value) {
            is EnrollmentState.DeviceIsBlocked -> {
                DeviceIsBlockedScreen()
            }
            else -> {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center)
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // Binding state.value to currentState lets the smart cast expose messageResId
                    // in the Success and Error branches; states not matched here leave the column
                    // empty.
                    when (val currentState = state.value) {
                        is EnrollmentState.Success -> {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Top
                            ) {
                                // The success text comes from the resource id carried by the
                                // Success state, so the wording is chosen by whoever emits that
                                // state.
                                Text(
                                    text = stringResource(id = currentState.messageResId),
                                    color = Color.Green,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )

                                Spacer(modifier = Modifier.height(8.dp))

                                LiveTimeText()

                                Spacer(modifier = Modifier.height(8.dp))
                                Text(
                                    text = Formatter.formatIpAddress(wifiInfo.ipAddress),
                                    color = Color.Green,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )

                                Spacer(modifier = Modifier.height(8.dp))
                                Text(
                                    text = "Version: ${model.getAppVersion(context)}",
                                    color = Color.Green,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                            }

                            // These calls sit in the composable body, not in an effect, so they
                            // run during composition. They run again every time this branch
                            // recomposes, not once per entry into Success.
                            model.handleEnrollmentSuccess(context)
                            model.startPeriodicDeviceUpdates()
                            model.logAppLaunched()
                        }

                        is EnrollmentState.Error -> {
                            // Repeats the Idle input and button so the user can edit the address
                            // and resubmit, then shows the error text from the state's resource id
                            // below the button.
                            OutlinedTextField(
                                value = url.value,
                                onValueChange = { url.value = it },
                                label = { },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(80.dp),
                                singleLine = true,
                                textStyle = TextStyle(
                                    fontSize = 22.sp
                                ),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedContainerColor = Color.White,
                                    unfocusedContainerColor = Color.White,
                                    cursorColor = Color.Black,
                                    focusedBorderColor = Color(0xFF1976D2),
                                    unfocusedBorderColor = Color.Gray,
                                    focusedLabelColor = Color(0xFF1976D2),
                                    unfocusedLabelColor = Color.Gray,
                                )
                            )

                            Spacer(modifier = Modifier.height(16.dp))
                            Button(
                                modifier = Modifier
                                    .height(80.dp)
                                    .fillMaxWidth(),
                                onClick = { model.handleIntent(EnrollmentIntent.SubmitUrl(url.value)) },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF1976D2),
                                    contentColor = Color.White
                                ),
                                shape = RoundedCornerShape(5.dp)
                            ) {
                                Text(text = stringResource(id = R.string.enroll), fontSize = 22.sp)
                            }
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(text = stringResource(id = currentState.messageResId))
                        }

                        is EnrollmentState.Idle -> {
                            // Same field and submit button as the Error branch but without a
                            // message line; both branches edit the same url state, so text
                            // survives a switch between them.
                            OutlinedTextField(
                                value = url.value,
                                onValueChange = { url.value = it },
                                label = { },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(80.dp),
                                singleLine = true,
                                textStyle = TextStyle(
                                fontSize = 22.sp
                                ),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedContainerColor = Color.White,
                                    unfocusedContainerColor = Color.White,
                                    cursorColor = Color.Black,
                                    focusedBorderColor = Color(0xFF1976D2),
                                    unfocusedBorderColor = Color.Gray,
                                    focusedLabelColor = Color(0xFF1976D2),
                                    unfocusedLabelColor = Color.Gray,
                                )
                                )

                            Spacer(modifier = Modifier.height(16.dp))
                            Button(
                                modifier = Modifier
                                    .height(80.dp)
                                    .fillMaxWidth(),
                                onClick = { model.handleIntent(EnrollmentIntent.SubmitUrl(url.value)) },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF1976D2),
                                    contentColor = Color.White
                                ),
                                shape = RoundedCornerShape(5.dp)
                            ) {
                                Text(text = stringResource(id = R.string.enroll), fontSize = 22.sp)
                            }
                        }

                        is EnrollmentState.AwaitingApproval -> {
                            // The approval texts are fixed resources and do not read anything from
                            // the AwaitingApproval state.
                            Text(
                                text = stringResource(id = R.string.device_approval_required),
                                color = Color.White,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.padding(horizontal = 16.dp)
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(
                                text = stringResource(id = R.string.approval_pending_message),
                                color = Color.White,
                                fontSize = 20.sp,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.padding(horizontal = 16.dp)
                            )
                            Spacer(modifier = Modifier.height(24.dp))
                            // Tapping only asks the view model to poll. The layout changes when
                            // the state flow emits a different state, otherwise this branch stays
                            // as it is.
                            Button(
                                onClick = { model.pollServer() },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF1976D2),
                                    contentColor = Color.White
                                ),
                                shape = RoundedCornerShape(5.dp),
                                modifier = Modifier
                                    .height(80.dp)
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp)
                            ) {
                                Text(text = stringResource(id = R.string.check_approval_status), fontSize = 22.sp)
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
    }
}

/**
 * Shows the current date and time and rewrites it about once a second. The effect is keyed on
 * Unit, so it starts once when LiveTimeText enters composition and is cancelled when it leaves,
 * for example when the state moves away from Success, which stops the endless loop.
 */
@Composable
fun LiveTimeText() {
    // Filled synchronously so the first frame already shows a time instead of waiting for the
    // effect's first pass.
    val currentTime = remember { mutableStateOf(CommandExecutor.getCurrentDateTime()) }

    LaunchedEffect(Unit) {
        while (true) {
            currentTime.value = CommandExecutor.getCurrentDateTime()
            // delay suspends rather than blocks, so the loop gives up the main thread between
            // ticks. Each write to currentTime makes the Text that reads it recompose with the new
            // string.
            delay(1000)
        }
    }

    Text(
        text = currentTime.value,
        color = Color.Green,
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}
