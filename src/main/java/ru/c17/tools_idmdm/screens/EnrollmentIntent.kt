/*
 * Actions for EnrollmentViewModel.handleIntent; SubmitUrl carries the server URL to enroll with.
 */
package ru.c17.tools_idmdm.screens

sealed class EnrollmentIntent {
    data class SubmitUrl(val url: String) : EnrollmentIntent()
}
