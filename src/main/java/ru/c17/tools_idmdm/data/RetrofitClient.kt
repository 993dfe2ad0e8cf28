/*
 * Supplies one shared Retrofit whose requests are all retargeted at a base URL that can change at
 * runtime. The interceptor reads currentBaseUrl on each request, and updateBaseUrl writes it, so
 * the Retrofit instance is built only once.
 */
package ru.c17.tools_idmdm.data

import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private var retrofit: Retrofit? = null
    /**
     * Read on every request, so a new value applies to the next call without rebuilding Retrofit.
     */
    private var currentBaseUrl = "http://default.url"  // Установите значение по умолчанию

    private val logging = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * The rewrite is added before logging, so logged lines show the rewritten URL.
     */
    private val client = okhttp3.OkHttpClient.Builder()
        .addInterceptor(object : okhttp3.Interceptor {
            // Keeps everything after the host. For example, path /api/x?q=1 becomes currentBaseUrl
            // followed by /api/x?q=1.
            override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
                val request = chain.request()

                // Используйте текущий базовый URL, а не request.url.host
                val newRequest = request.newBuilder()
                    .url(currentBaseUrl + request.url.toString().substringAfter(request.url.host))
                    .build()

                return chain.proceed(newRequest)
            }
        })
        .addInterceptor(logging)
        .build()

    fun getRetrofit(): Retrofit {
        // The baseUrl captured here is the value at the first call. Later calls return this cached
        // instance.
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(currentBaseUrl)  // Используйте currentBaseUrl
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
        }
        return retrofit!!
    }

    // Функция для обновления базового URL
    fun updateBaseUrl(newBaseUrl: String) {
        currentBaseUrl = newBaseUrl
    }
}
