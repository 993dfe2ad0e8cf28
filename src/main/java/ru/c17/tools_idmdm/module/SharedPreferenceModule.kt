/*
 * Tells Hilt to create one SharedPreferenceHelper for the whole app, so every injection point
 * reads and writes the same preferences.
 */
package ru.c17.tools_idmdm.module

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import ru.c17.tools_idmdm.data.SharedPreferenceHelper

@Module
@InstallIn(SingletonComponent::class)
object SharedPreferenceModule {

    @Provides
    @Singleton
    fun provideSharedPreferenceHelper(@ApplicationContext context: Context): SharedPreferenceHelper {
        return SharedPreferenceHelper(context)
    }
}
