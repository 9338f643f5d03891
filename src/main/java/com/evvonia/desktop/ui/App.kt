/*
 * Draws the app's root UI. The value of controller.screen picks exactly one of four screens. That
 * screen sits in a full-size box that fills with the theme's background colour. A private loading
 * view shows a spinner above the controller's status text. The controller is the only input, and
 * no state is kept here.
 */
package com.evvonia.desktop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Root dispatcher: one screen at a time. */
@Composable
fun App(controller: AppController) {
    EvvoNiaTheme {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart,
        ) {
            // The login, browse and player screens get the whole controller. The loading screen
            // gets only the status line string, so it cannot change controller state.
            when (controller.screen) {
                Screen.Login -> LoginScreen(controller)
                Screen.Loading -> LoadingScreen(controller.statusLine)
                Screen.Browse -> BrowseScreen(controller)
                Screen.Playing -> PlayerScreen(controller)
            }
        }
    }
}

@Composable
private fun LoadingScreen(statusLine: String) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The column centres the spinner and the text horizontally, and the outer box centres them
        // both vertically. The 16 dp spacer keeps the text from touching the spinner.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator()
            Spacer(Modifier.height(16.dp))
            Text(statusLine, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
