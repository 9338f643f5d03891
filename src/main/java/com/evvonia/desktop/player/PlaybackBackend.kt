package com.evvonia.desktop.player

import kotlinx.coroutines.flow.StateFlow

/** What the player screen plays through: the embedded VLC player or an external one. */
interface PlaybackBackend {
    val status: StateFlow<PlaybackStatus>
    fun play(target: PlaybackTarget)
    fun togglePause()
    fun seekTo(millis: Long)
    fun stop()
    fun release()
}

enum class PlaybackState { IDLE, OPENING, PLAYING, PAUSED, ENDED, FAILED }

/** A playable channel or movie. */
data class PlaybackTarget(val title: String, val url: String, val isLive: Boolean, val categoryName: String?)

/** `PlaybackStatus()` is idle: nothing playing. */
data class PlaybackStatus(
    val state: PlaybackState = PlaybackState.IDLE,
    val target: PlaybackTarget? = null,
    val positionMillis: Long = 0,
    val durationMillis: Long = 0,
    val error: String? = null,
)
