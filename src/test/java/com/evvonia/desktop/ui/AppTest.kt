package com.evvonia.desktop.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import com.evvonia.desktop.player.ExternalPlaybackBackend
import com.evvonia.desktop.player.PlaybackTarget
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import stubs.startPanel

@OptIn(ExperimentalTestApi::class)
class AppTest {
    private fun controller(vararg players: String) = AppController(ExternalPlaybackBackend(players.toList()))

    @Test
    fun `the program starts on the sign-in screen`() = runComposeUiTest {
        setContent { App(controller()) }
        onNodeWithText("Sign in").assertIsDisplayed()
        onNodeWithText("Password").assertIsDisplayed()
    }

    @Test
    fun `signs in, browses the tabs, searches and signs out`() = runComposeUiTest {
        val panel = startPanel()
        val controller = controller()
        setContent { App(controller) }
        onNodeWithText("Server (http://host:port)").performTextInput("http://127.0.0.1:${panel.address.port}")
        onNodeWithText("Username").performTextInput("demo")
        onNodeWithText("Password").performTextInput("demo")
        onNodeWithText("Sign in").performClick()
        waitUntil(timeoutMillis = 10_000) { controller.screen == Screen.Browse }

        onNodeWithText("0/2 connections", substring = true).assertIsDisplayed()
        onNodeWithText("City News").assertIsDisplayed()
        onNodeWithText("Kids").assertIsDisplayed()
        onNodeWithText("Movies").performClick()
        onNodeWithText("Fast Lane").assertIsDisplayed()
        onNodeWithText("Drama").performClick()
        onNodeWithText("Fast Lane").assertDoesNotExist()
        onNodeWithText("Search").performTextInput("river")
        onNodeWithText("Quiet River").assertIsDisplayed()
        onNodeWithText("Unrated Story").assertDoesNotExist()
        onNodeWithText("river").performTextReplacement("zzz")
        onNodeWithText("No matches for \"zzz\"").assertIsDisplayed()

        onNodeWithText("Sign out").performClick()
        onNodeWithText("Sign in").assertIsDisplayed()
        assertEquals(listOf("", "", "", "", null), with(controller) { listOf(server, username, searchQuery, password, lineSummary) })
        panel.stop(0)
    }

    @Test
    fun `the player screen shows the external player's failure and goes back to browse`() = runComposeUiTest {
        val controller = controller("no-such-player")
        controller.screen = Screen.Browse
        setContent { App(controller) }
        controller.openPlayer(PlaybackTarget("Fast Lane", "http://127.0.0.1:1/movie.wav", false, "Action"))
        waitUntil(timeoutMillis = 5_000) { controller.backend.status.value.error != null }
        onNodeWithText("No external player found. Install VLC or mpv and try again.").assertIsDisplayed()
        onNodeWithText("FAILED").assertIsDisplayed()
        onNodeWithText("← Back").performClick()
        assertEquals(Screen.Browse, controller.screen)
    }
}
