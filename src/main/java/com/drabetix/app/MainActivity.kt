/*
 * Builds the app's dependency container over Android-backed secure storage and sets the Compose
 * App root, which receives that container, as this activity's content.
 */
package com.drabetix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.drabetix.App
import com.drabetix.data.storage.AndroidSecureStorage
import com.drabetix.data.storage.SecureStorage
import com.drabetix.di.AppContainer

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        val storage: SecureStorage = AndroidSecureStorage(applicationContext)
        // Each onCreate, including after rotation, builds a fresh container.
        val container = AppContainer(storage)
        setContent {
            App(container = container)
        }
    }
}
