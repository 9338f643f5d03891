package com.evvonia.desktop.ui

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.evvonia.desktop.player.ExternalPlaybackBackend
import com.evvonia.desktop.player.VlcPlaybackBackend
import com.evvonia.desktop.player.VlcRuntime

fun main() {
    val backend = if (VlcRuntime.isAvailable) VlcPlaybackBackend() else ExternalPlaybackBackend()
    val controller = AppController(backend)
    application {
        Window(
            onCloseRequest = { backend.release(); exitApplication() },
            title = "IPTV Player",
            state = rememberWindowState(width = 1280.dp, height = 800.dp),
        ) {
            App(controller)
        }
    }
}
