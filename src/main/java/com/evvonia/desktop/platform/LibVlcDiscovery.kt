package com.evvonia.desktop.platform

import java.io.File

enum class DesktopOs {
    WINDOWS, MAC, LINUX;

    companion object {
        val current: DesktopOs = System.getProperty("os.name").orEmpty().lowercase().let {
            when {
                "win" in it -> WINDOWS
                "mac" in it || "darwin" in it -> MAC
                else -> LINUX
            }
        }
    }
}

/** Where each OS installs VLC, and how to install it where it is missing. */
object LibVlcDiscovery {
    /** The first folder that holds libVLC (libvlc.so*, libvlc.dylib or libvlc.dll), or null. */
    fun locate(os: DesktopOs): File? = candidates(os).firstOrNull { dir ->
        dir.listFiles()?.any { it.name.startsWith("libvlc.") } == true
    }

    fun installHint(os: DesktopOs): String = when (os) {
        DesktopOs.WINDOWS -> "Install VLC (64-bit) from videolan.org, then restart the app."
        DesktopOs.MAC -> "Install VLC into /Applications (or `brew install --cask vlc`), then restart the app."
        DesktopOs.LINUX -> "Install VLC with your package manager (for example `sudo apt install vlc`), then restart the app."
    } + " Until then, channels and movies open in mpv or VLC when one is on the PATH."

    private fun candidates(os: DesktopOs): List<File> = when (os) {
        DesktopOs.WINDOWS -> listOf("C:\\Program Files\\VideoLAN\\VLC", "C:\\Program Files (x86)\\VideoLAN\\VLC").map(::File)
        DesktopOs.MAC -> listOf(File("/Applications/VLC.app/Contents/MacOS/lib"))
        // The multiarch folders (x86_64-linux-gnu, aarch64-linux-gnu, ...) come first.
        DesktopOs.LINUX -> File("/usr/lib").listFiles { f -> f.name.endsWith("-linux-gnu") }.orEmpty().toList() +
            listOf("/usr/lib64", "/usr/lib", "/usr/local/lib").map(::File)
    }
}
