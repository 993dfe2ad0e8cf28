package ru.c17.tools_idmdm

import android.os.Bundle
import androidx.activity.compose.setContent
import dagger.hilt.android.AndroidEntryPoint

/**
 * The launcher activity. It lives apart from MainActivity.kt, whose composables the checked-in
 * ComposableSingletons$MainActivityKt already wraps.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // By the time super.onCreate returns, Hilt has injected this activity and hiltViewModel()
        // can resolve.
        super.onCreate(savedInstanceState)
        setContent(content = `ComposableSingletons$MainActivityKt`.`lambda-1`)
    }
}
