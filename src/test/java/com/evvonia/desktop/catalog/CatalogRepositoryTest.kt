package com.evvonia.desktop.catalog

import com.evvonia.desktop.player.ExternalPlaybackBackend
import com.evvonia.desktop.session.Credentials
import com.evvonia.desktop.ui.AppController
import com.evvonia.desktop.ui.Screen
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import stubs.startPanel

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CatalogRepositoryTest {
    private val panel = startPanel()
    private val server = "http://127.0.0.1:${panel.address.port}"

    @AfterAll
    fun stopPanel() = panel.stop(0)

    private fun signIn(server: String, user: String, password: String) = AppController(ExternalPlaybackBackend()).apply {
        this.server = server
        username = user
        this.password = password
        runBlocking { signIn().join() }
    }

    @Test
    fun `an accepted line reports its user, expiry and connections`() = runBlocking {
        assertEquals(
            AuthOutcome.Accepted("demo", 1924992000, 2, 0),
            CatalogRepository(Credentials(server, "demo", "demo")).authenticate(),
        )
    }

    @Test
    fun `rejected lines and a stopped panel return to sign-in with their message`() {
        val stopped = startPanel().also { it.stop(0) }
        mapOf(
            signIn(server, "demo", "wrong") to "The panel rejected these details",
            signIn(server, "disabled", "disabled") to "This line has been disabled",
            signIn(server, "expired", "expired") to "This line has expired",
            signIn("http://127.0.0.1:${stopped.address.port}", "demo", "demo") to "Could not reach the panel",
        ).forEach { (controller, message) ->
            assertEquals(Screen.Login, controller.screen)
            assertTrue(controller.loginError!!.startsWith(message), controller.loginError)
        }
    }

    @Test
    fun `load hides adult content, drops empty categories, counts and sorts`() = runBlocking {
        val catalog = CatalogRepository(Credentials("$server/", "demo", "demo")).load()
        with(catalog.live) {
            assertEquals(listOf("Kids" to 1, "News" to 2, "Sports" to 2), categories.map { it.name to it.count })
            assertEquals(0L, categories.first().id)
            assertEquals(listOf("City News", "World News", "Sports One", "Cartoon Time", "Arena Replay"), items.map { it.name })
            assertEquals("$server/live/demo/demo/101.ts", items[0].streamUrl)
            assertEquals(listOf("News", null), items.take(2).map { it.categoryName })
            assertEquals(null, items[1].logoUrl)
            assertEquals("$server/images/city-news.png", items[0].logoUrl)
        }
        with(catalog.movies) {
            assertEquals(listOf("Fast Lane", "Unrated Story", "Quiet River"), items.map { it.name })
            assertEquals(listOf(7.4, 0.0, 8.1), items.map { it.rating })
            assertEquals("$server/movie/demo/demo/201.wav", items[0].streamUrl)
        }
        assertEquals(listOf("Bright Lights", "Cold Case", "Office Days"), catalog.series.items.map { it.name })
        assertEquals(listOf("Comedy", "Crime"), catalog.series.categories.map { it.name })

        val everything = CatalogRepository(Credentials(server, "demo", "demo"), includeAdult = true).load()
        assertEquals(listOf("Adult", "Kids", "News", "Sports"), everything.live.categories.map { it.name })
        assertTrue(everything.series.categories.single { it.name == "18+ Series" }.isAdult)
        assertEquals(4, everything.movies.items.size)
    }
}
