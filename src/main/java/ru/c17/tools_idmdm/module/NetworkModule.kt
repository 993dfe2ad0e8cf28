/*
 * Gives Hilt one app-wide Retrofit taken from RetrofitClient, plus an ApiService built from it, so
 * all injected services share its base-URL rewriting.
 */
package ru.c17.tools_idmdm.module

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit
import ru.c17.tools_idmdm.data.ApiService
import ru.c17.tools_idmdm.data.RetrofitClient

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideRetrofit(): Retrofit {
        // The first injection triggers the lazy build, which fixes its baseUrl at that moment.
        return RetrofitClient.getRetrofit()
    }

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService {
        return retrofit.create(ApiService::class.java)
    }
}
