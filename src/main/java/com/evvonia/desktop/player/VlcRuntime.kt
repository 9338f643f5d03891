package com.evvonia.desktop.player

import com.evvonia.desktop.platform.DesktopOs
import com.evvonia.desktop.platform.LibVlcDiscovery
import com.sun.jna.NativeLibrary
import uk.co.caprica.vlcj.factory.discovery.NativeDiscovery

/**
 * Discovers the native libVLC library once and reports whether playback can work on
 * this machine.
 *
 * When [LibVlcDiscovery] locates a libVLC directory, jna is pointed at it through the
 * [NativeLibrary] search path before vlcj's native discovery runs.
 */
public object VlcRuntime {

    /**
     * The outcome of the one-shot runtime probe: either playback can proceed, or the
     * app must explain what is missing and how to fix it.
     */
    public sealed interface Availability {
        /** libVLC was found; the player can be created. */
        public data object Available : Availability

        /** libVLC could not be found. [hint] says how to install it. */
        public data class Missing(val hint: String) : Availability
    }

    /** Probed once on first read. */
    public val availability: Availability by lazy { probe() }

    /** Whether libVLC was found ([availability]). */
    public val isAvailable: Boolean get() = availability is Availability.Available

    /**
     * Runs once through the lazy availability, so a libVLC installed later is only seen after a
     * restart.
     */
    private fun probe(): Availability {
        // Hand jna the directory holding libVLC, if one was located.
        val os = DesktopOs.current
        LibVlcDiscovery.locate(os)?.let { dir ->
            NativeLibrary.addSearchPath("vlc", dir.absolutePath)
            NativeLibrary.addSearchPath("libvlc", dir.absolutePath)
        }
        // Any failure during discovery counts as libVLC missing.
        val discovered = runCatching {
            NativeDiscovery().discover()
        }.getOrDefault(false)
        return if (discovered) Availability.Available
        else Availability.Missing(LibVlcDiscovery.installHint(os))
    }
}
