package com.evvonia.desktop.player

import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Fallback backend that hands the stream to whatever external player the
 * machine already has on its `PATH`.
 *
 * An external player owns its own window and transport controls, so every
 * control here is a safe no-op, the position clock stays at zero, and a source
 * change replaces the previous window.
 *
 * The process launcher is injectable so callers can replace how the player
 * process is started.
 */
internal class ExternalPlaybackBackend(
    private val executables: List<String> = DEFAULT_EXECUTABLES,
    private val processFactory: (List<String>) -> Process =
        { command -> ProcessBuilder(command).inheritIO().start() },
) : PlaybackBackend {

    private val _status = MutableStateFlow(PlaybackStatus())
    override val status: StateFlow<PlaybackStatus> = _status.asStateFlow()

    /** The launched player window, or null when nothing is open. */
    private var process: Process? = null

    /** The first supported player found on `PATH`, or null when none is installed. */
    val available: String? by lazy { executables.firstOrNull { which(it) != null } }

    override fun play(target: PlaybackTarget) {
        // The player is looked up only once per instance, so one installed after the first read is
        // not seen until a new backend is created.
        val executable = available
        if (executable == null) {
            _status.value = PlaybackStatus(
                state = PlaybackState.FAILED,
                target = target,
                error = "No external player found. Install VLC or mpv and try again.",
            )
            return
        }
        // Close any earlier window before opening a new one.
        stop()
        // stop() has just reset the status to idle, so OPENING must be set after it or the new
        // target would be lost.
        _status.value = PlaybackStatus(state = PlaybackState.OPENING, target = target)

        val command = buildCommand(executable, target)
        // Launch errors, such as an executable that cannot start, become a FAILED status instead
        // of being thrown to the caller.
        runCatching { processFactory(command) }
            .onSuccess {
                process = it
                // PLAYING only means the process started. The external player reports nothing
                // back, so a stream that fails inside it still shows as playing.
                _status.value = _status.value.copy(state = PlaybackState.PLAYING)
            }
            .onFailure {
                _status.value = _status.value.copy(
                    state = PlaybackState.FAILED,
                    error = "Could not start $executable: ${it.message}",
                )
            }
    }

    /**
     * Builds the launch command for [executable]. Each player has its own
     * spelling for the User-Agent and window title options.
     */
    internal fun buildCommand(executable: String, target: PlaybackTarget): List<String> =
        if (executable.contains("mpv")) {
            // Any name containing "mpv", such as a full path or "mpv.exe", takes these options.
            // Every other name gets the VLC spellings below.
            listOf(
                executable,
                "--user-agent=Box Seats",
                "--force-media-title=${target.title}",
                target.url,
            )
        } else {
            // Each option is its own argument and no shell is involved, so a title with spaces or
            // quotes stays one value.
            listOf(
                executable,
                "--http-user-agent=Box Seats",
                "--meta-title=${target.title}",
                target.url,
            )
        }

    // The player window owns these. We don't poll a remote process for its
    // position, so they stay no-ops and the status clock stays at zero.
    override fun togglePause() = Unit

    override fun seekTo(millis: Long) = Unit

    override fun stop() {
        // destroy() asks the process to end and does not wait for it to exit.
        process?.destroy()
        process = null
        _status.value = PlaybackStatus()
    }

    override fun release() = stop()

    /** Finds `executableName` (also with `.exe` on Windows) anywhere on the `PATH`. */
    private fun which(executableName: String): File? {
        val pathEntries = (System.getenv("PATH") ?: "").split(File.pathSeparator)
        val isWindows = (System.getProperty("os.name") ?: "").lowercase().contains("win")
        val candidateNames =
            if (isWindows) listOf("$executableName.exe", executableName) else listOf(executableName)
        return pathEntries.asSequence()
            .flatMap { dir -> candidateNames.asSequence().map { name -> File(dir, name) } }
            .firstOrNull { it.isFile && it.canExecute() }
    }

    companion object {
        /** Preference order: mpv first, then VLC. */
        val DEFAULT_EXECUTABLES = listOf("mpv", "vlc")
    }
}
