package ru.c17.tools_idmdm.data

//приложение
data class Apps(
    val name: String,//Имя приложения для пользователя
    val `package`:String,//имя приложения
    val version:String?,//версия приложения
    val sdk:String?,//sdk приложения
    val state:Int,//статус, -2 - невозможно удалить, -1 - невозможно запустить, 0 - disabled системное приложение, 1 - установлено , 2 - запущено, 3 - частично выключено, 4 - не отвечает
    val is_system:Int,//является ли системным приложением
    val installed_at:String?,//дата установки приложения
    val laststart_at:String?,//дата запуска приложения
    val lastcheck_at:String?//дата проверки приложения
)
