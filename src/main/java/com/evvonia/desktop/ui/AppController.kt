package com.evvonia.desktop.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evvonia.desktop.catalog.AuthOutcome
import com.evvonia.desktop.catalog.Catalog
import com.evvonia.desktop.catalog.CatalogRepository
import com.evvonia.desktop.player.PlaybackBackend
import com.evvonia.desktop.player.PlaybackTarget
import com.evvonia.desktop.player.VlcPlaybackBackend
import com.evvonia.desktop.session.Credentials
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The app's state, which the screens read as Compose state, and the actions they call. */
class AppController(val backend: PlaybackBackend) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    var screen by mutableStateOf(Screen.Login)
    var statusLine by mutableStateOf("")
    var server by mutableStateOf("")
    var username by mutableStateOf("")
    var password by mutableStateOf("")
    var loginError by mutableStateOf<String?>(null)
    var lineSummary by mutableStateOf<String?>(null)
    var catalog by mutableStateOf(Catalog())
    var searchQuery by mutableStateOf("")
    var tab by mutableStateOf(Tab.LIVE)
    var selectedCategoryId by mutableStateOf<Long?>(null)

    /** Authenticates, then loads the catalogue; any failure returns to sign-in with its message. */
    fun signIn(): Job = scope.launch {
        loginError = null
        statusLine = "Signing in…"
        screen = Screen.Loading
        try {
            val repository = CatalogRepository(Credentials(server.trim(), username.trim(), password))
            when (val outcome = repository.authenticate()) {
                is AuthOutcome.Rejected -> backToLogin(outcome.message)
                is AuthOutcome.Accepted -> {
                    catalog = repository.load { statusLine = it }
                    val expiry = outcome.expiresAt
                        ?.let { "expires " + Instant.ofEpochSecond(it).atZone(ZoneId.systemDefault()).toLocalDate() }
                        ?: "no expiry"
                    lineSummary = "${outcome.username} · $expiry · " +
                        "${outcome.activeConnections}/${outcome.maxConnections} connections"
                    screen = Screen.Browse
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            backToLogin("Could not reach the panel: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    private fun backToLogin(message: String) {
        loginError = message
        screen = Screen.Login
    }

    private var opening: Job? = null

    fun openPlayer(target: PlaybackTarget) {
        screen = Screen.Playing
        // The embedded player can only play once its component is on screen.
        opening = scope.launch {
            (backend as? VlcPlaybackBackend)?.component?.let { while (!it.isDisplayable) delay(20) }
            backend.play(target)
        }
    }

    /** Stops playback and returns to browse with the same tab, category and search. */
    fun closePlayer() {
        opening?.cancel()
        backend.stop()
        screen = Screen.Browse
    }

    fun signOut() {
        backend.stop()
        catalog = Catalog()
        lineSummary = null
        searchQuery = ""
        tab = Tab.LIVE
        selectedCategoryId = null
        server = ""
        username = ""
        password = ""
        loginError = null
        screen = Screen.Login
    }
}
