/*
 * Defines the Compose screens for the device: one layers a cropped full-screen background and a
 * logo under a centered enrollment UI backed by an EnrollmentViewModel from hiltViewModel(), and
 * one shows a red blocked message on a black screen.
 */
package ru.c17.tools_idmdm

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ru.c17.tools_idmdm.screens.EnrollmentScreen
import ru.c17.tools_idmdm.screens.EnrollmentViewModel

@Composable
fun DeviceInfoScreen(model: EnrollmentViewModel = hiltViewModel()) {
    // Box draws its children in order, so the background is laid first and the Column is drawn on
    // top of it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        BackgroundImage()
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The Column fills the screen and centers both ways, so the enrollment content sits in
            // the middle over the background.
            EnrollmentScreen(model)
        }
    }
}

@Composable
fun DeviceIsBlockedScreen() {
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black), contentAlignment = Alignment.TopStart) {
        // The Text's own align(Center) overrides the Box's TopStart alignment for this child.
        Text(
            text = stringResource(id = R.string.device_is_blocked),
            modifier = Modifier.align(Alignment.Center).padding(16.dp),
            color = Color.Red,
            style = MaterialTheme.typography.headlineLarge
        )
    }
}

@Composable
fun BackgroundImage() {
    // Crop keeps the aspect ratio and scales until the whole screen is covered, trimming any
    // overflow.
    Image(
        painter = painterResource(R.drawable.img),
        contentDescription = "Background Image",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
    // This Image is placed by the caller's Box at TopStart over the background; with no height
    // set, it takes the painter's intrinsic height.
    Image(
        painter = painterResource(R.drawable.logo),
        contentDescription = "App Logo",
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    )
}
