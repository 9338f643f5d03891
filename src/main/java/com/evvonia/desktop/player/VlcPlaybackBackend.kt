package com.evvonia.desktop.player

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import uk.co.caprica.vlcj.player.base.MediaPlayer
import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter
import uk.co.caprica.vlcj.player.component.EmbeddedMediaPlayerComponent

/**
 * The playback engine. Wraps vlcj's [EmbeddedMediaPlayerComponent] and exposes it as
 * [PlaybackBackend], so the rest of the app never sees vlcj's API.
 *
 * A single component is created lazily on first use and reused across streams.
 */
public class VlcPlaybackBackend : PlaybackBackend {

    private val _status = MutableStateFlow(PlaybackStatus())
    override val status: StateFlow<PlaybackStatus> = _status.asStateFlow()

    /** Created on first use so a machine without libVLC only fails when playback is used. */
    public val component: EmbeddedMediaPlayerComponent by lazy {
        EmbeddedMediaPlayerComponent().also { created ->
            created.mediaPlayer().events().addMediaPlayerEventListener(listener)
        }
    }

    /**
     * Declared after component but safe: component is lazy, so this is already set when the
     * component is first built.
     */
    private val listener = object : MediaPlayerEventAdapter() {
        // Clears any earlier error so a stream that recovers stops showing the old message.
        override fun playing(mediaPlayer: MediaPlayer) = update { it.copy(state = PlaybackState.PLAYING, error = null) }
        override fun paused(mediaPlayer: MediaPlayer) = update { it.copy(state = PlaybackState.PAUSED) }
        override fun finished(mediaPlayer: MediaPlayer) = update { it.copy(state = PlaybackState.ENDED) }
        override fun error(mediaPlayer: MediaPlayer) = update {
            it.copy(
                state = PlaybackState.FAILED,
                error = "VLC could not open this stream. On a live channel this is usually " +
                    "the line's connection limit \u2014 another device may still be holding the slot.",
            )
        }

        override fun timeChanged(mediaPlayer: MediaPlayer, newTime: Long) =
            update { it.copy(positionMillis = newTime) }

        override fun lengthChanged(mediaPlayer: MediaPlayer, newLength: Long) =
            update { it.copy(durationMillis = newLength.coerceAtLeast(0L)) }
    }

    override fun play(target: PlaybackTarget) {
        // Replaces the whole status, clearing the previous stream's position, duration and error
        // before the new stream's events arrive.
        update {
            PlaybackStatus(state = PlaybackState.OPENING, target = target)
        }
        // Errors while opening are reported through the event listener.
        val options = buildList {
            // Options starting with ':' apply to this media item only, not to the whole player.
            add(":http-user-agent=Box Seats")
            // Reconnect transient drops rather than failing on the first hiccup.
            add(":http-reconnect")
            // Live streams get a larger network cache than VOD.
            add(if (target.isLive) ":network-caching=3000" else ":network-caching=1500")
        }
        component.mediaPlayer().media().play(target.url, *options.toTypedArray())
    }

    override fun togglePause() {
        component.mediaPlayer().controls().pause()
    }

    override fun seekTo(millis: Long) {
        // Live TV has no fixed timeline to scrub; ignore seek there.
        if (_status.value.target?.isLive == true) return
        // Negative seek targets are clamped to the start.
        component.mediaPlayer().controls().setTime(millis.coerceAtLeast(0L))
    }

    override fun stop() {
        // The status is reset even if the player call throws. Calling this before any play creates
        // the component.
        runCatching { component.mediaPlayer().controls().stop() }
        _status.value = PlaybackStatus()
    }

    override fun release() {
        // Errors while freeing the native player are swallowed, and the status is left as it was.
        runCatching { component.release() }
    }

    /** Replaces the current status with [transform] applied to it. */
    private inline fun update(transform: (PlaybackStatus) -> PlaybackStatus) {
        _status.value = transform(_status.value)
    }
}
