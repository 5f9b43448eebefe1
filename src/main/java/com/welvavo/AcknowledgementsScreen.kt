package com.welvavo

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

/** The open-source libraries the app is built on, with their licences. */
private val acknowledgedLibraries = listOf(
    "Android Jetpack (Compose, Room, WorkManager, Navigation, Lifecycle, Security)" to "Apache License 2.0",
    "Kotlin and kotlinx.coroutines" to "Apache License 2.0",
    "Retrofit and OkHttp" to "Apache License 2.0",
    "Gson" to "Apache License 2.0",
    "Tink" to "Apache License 2.0",
    "osmdroid" to "Apache License 2.0",
    "SQLCipher for Android" to "BSD-style licence",
    "usb-serial-for-android" to "MIT License",
    "libdivecomputer" to "GNU LGPL 2.1",
    "Map data © OpenStreetMap contributors; marine data Open-Meteo" to "ODbL / CC BY 4.0",
)

/** Settings → Open Source Acknowledgements. */
@Composable
fun AcknowledgementsRoute(navController: NavHostController) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Acknowledgements") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
            items(acknowledgedLibraries) { (name, licence) ->
                ListItem(headlineContent = { Text(name) }, supportingContent = { Text(licence) })
                HorizontalDivider()
            }
        }
    }
}
