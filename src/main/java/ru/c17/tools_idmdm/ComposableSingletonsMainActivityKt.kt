/*
 * Holds four composable lambdas, each rendering DeviceInfoScreen with no arguments, so each call
 * site can reuse one shared instance instead of creating a new lambda.
 */
package ru.c17.tools_idmdm

import androidx.compose.runtime.Composable

// Композируемые лямбды, используемые в MainActivity
object `ComposableSingletons$MainActivityKt` {

    internal val `lambda-1`: @Composable () -> Unit = {
        DeviceInfoScreen()
    }

    internal val `lambda-2`: @Composable () -> Unit = {
        DeviceInfoScreen()
    }

    internal val `lambda-3`: @Composable () -> Unit = {
        DeviceInfoScreen()
    }

    internal val `lambda-4`: @Composable () -> Unit = {
        DeviceInfoScreen()
    }
}
