/*
 * States EnrollmentViewModel exposes: Idle before enrollment, Success with a message resource, and
 * the rest from the server's enrollment reply.
 */
package ru.c17.tools_idmdm.screens

import androidx.annotation.StringRes

sealed class EnrollmentState {
    object Idle : EnrollmentState()
    data class Error(@StringRes val messageResId: Int) : EnrollmentState()
    object AwaitingApproval : EnrollmentState()
    data class Success(@StringRes val messageResId: Int) : EnrollmentState()
    object DeviceIsBlocked : EnrollmentState()
}
