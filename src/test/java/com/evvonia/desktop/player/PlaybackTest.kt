package com.evvonia.desktop.player

import com.evvonia.desktop.platform.DesktopOs
import com.evvonia.desktop.platform.LibVlcDiscovery
import java.io.IOException
import javax.swing.JFrame
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import stubs.startPanel

class PlaybackTest {
    private val movie = PlaybackTarget("Fast Lane", "http://example.invalid/movie/u/p/201.wav", false, "Action")

    private fun waitFor(backend: PlaybackBackend, condition: (PlaybackStatus) -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition(backend.status.value)) {
            check(System.currentTimeMillis() < deadline) { "Gave up at ${backend.status.value}" }
            Thread.sleep(50)
        }
    }

    @Test
    fun `libVLC is found on this machine`() {
        assertTrue(LibVlcDiscovery.locate(DesktopOs.current)!!.listFiles()!!.any { it.name.startsWith("libvlc.") })
        assertTrue(VlcRuntime.isAvailable)
    }

    @Test
    fun `the VLC backend plays and seeks a movie but not a live channel`() {
        val panel = startPanel()
        val base = "http://127.0.0.1:${panel.address.port}"
        val backend = VlcPlaybackBackend()
        val frame = JFrame()
        SwingUtilities.invokeAndWait { frame.add(backend.component); frame.setSize(320, 240); frame.isVisible = true }
        try {
            backend.play(movie.copy(url = "$base/movie/demo/demo/201.wav"))
            waitFor(backend) { it.state == PlaybackState.PLAYING && it.positionMillis > 500 }
            backend.seekTo(60_000)
            waitFor(backend) { it.positionMillis >= 60_000 }

            backend.play(PlaybackTarget("City News", "$base/live/demo/demo/101.ts", true, null))
            waitFor(backend) { it.state == PlaybackState.PLAYING && it.positionMillis > 0 }
            backend.seekTo(60_000)
            Thread.sleep(1000)
            assertTrue(backend.status.value.positionMillis < 30_000)
        } finally {
            backend.release()
            SwingUtilities.invokeAndWait { frame.dispose() }
            panel.stop(0)
        }
    }

    @Test
    fun `the external backend launches mpv or vlc and reports failures`() {
        val launched = mutableListOf<List<String>>()
        val backend = ExternalPlaybackBackend(listOf("sh")) { launched += it; ProcessBuilder("true").start() }
        assertEquals(
            listOf("mpv", "--user-agent=Box Seats", "--force-media-title=Fast Lane", movie.url),
            backend.buildCommand("mpv", movie),
        )
        backend.play(movie)
        assertEquals(listOf(listOf("sh", "--http-user-agent=Box Seats", "--meta-title=Fast Lane", movie.url)), launched)
        assertEquals(PlaybackStatus(PlaybackState.PLAYING, movie), backend.status.value)

        val missing = ExternalPlaybackBackend(listOf("no-such-player")) { error("not launched") }
        missing.play(movie)
        assertEquals(PlaybackState.FAILED, missing.status.value.state)

        val broken = ExternalPlaybackBackend(listOf("sh")) { throw IOException("denied") }
        broken.play(movie)
        assertEquals("Could not start sh: denied", broken.status.value.error)
    }
}
