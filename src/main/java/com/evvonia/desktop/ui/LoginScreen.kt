package com.evvonia.desktop.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun LoginScreen(controller: AppController) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(Modifier.width(380.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("Sign in to your IPTV panel", style = MaterialTheme.typography.headlineSmall)
            OutlinedTextField(
                controller.server, { controller.server = it }, Modifier.fillMaxWidth(),
                label = { Text("Server (http://host:port)") }, singleLine = true,
            )
            OutlinedTextField(
                controller.username, { controller.username = it }, Modifier.fillMaxWidth(),
                label = { Text("Username") }, singleLine = true,
            )
            OutlinedTextField(
                controller.password, { controller.password = it }, Modifier.fillMaxWidth(),
                label = { Text("Password") }, singleLine = true, visualTransformation = PasswordVisualTransformation(),
            )
            controller.loginError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(onClick = { controller.signIn() }, modifier = Modifier.fillMaxWidth()) { Text("Sign in") }
        }
    }
}
