/*
 * Holds log event codes as integer constants on a singleton: 300 for login, 401–420 for device and
 * app actions, 450–453 for settings.
 */
package ru.c17.tools_idmdm.data

object BasicLog {
    val loginSuccessfully = 300

//    коды событий для логов
    
    val blockSuccess = 401
    val blockError = 402
    val unblockSuccess = 403
    val unblockError = 404
    val rebootSuccess = 405
    val rebootError = 406
    val appInstallSuccess = 407
    val appInstallError = 408
    val appUninstallSuccess = 409
    val appUninstallError = 410
    val appLaunchSuccess = 411
    val appLaunchError = 412
    val appWorkSuccess = 413
    val appWorkError = 414
    val appCacheDeleteSuccess = 415
    val appCacheDeleteError = 416
    val messageShowedSuccess = 417
    val messageShowedError = 418
    val audioSearchSuccess = 419
    val audioSearchError = 420
    
    /**
     * In this group each success code is even and its error code follows it, as 452 and 453 for
     * wifi settings.
     */
    val systemSettingsEnabledSuccess = 450
    val systemSettingsEnabledError = 451
    val wifiSettingsSuccess = 452
    val wifiSettingsError = 453
}
