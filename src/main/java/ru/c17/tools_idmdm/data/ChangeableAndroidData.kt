package ru.c17.tools_idmdm.data

//меняющиеся данные на Android устройстве
data class ChangeableAndroidData(
    val battery_level:Float,//уровень заряда батареи
    val battery_health:Int,//статус батареи
    val battery_temperature:Float,//температура батареи
    val battery_measurement:Int,//установленное максимальное значение батареи
    val charging_state:Int,//заряжается ли устройство
    val edge_download:String,//входящий трафик 2G,3G,4G
    val edge_upload:String,//исходящий трафик 2G,3G,4G
    val network_ip:String,//IP адрес
    val wifi_download:String,//Входящий трафик wifi
    val wifi_upload:String,//исходящий трафик wifi
    val network_ssid:String,//SSID wifi сети
    val storage_available:String,//доступное хранилище в мегабайтах
    val storage_total:String,//всего хранилище в мегабайтах
    val applications:MutableList<Apps>//список приложений
)
