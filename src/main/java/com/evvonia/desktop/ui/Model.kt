package com.evvonia.desktop.ui

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.evvonia.desktop.player.PlaybackTarget

enum class Screen { Login, Loading, Browse, Playing }

/** The browse tabs, in the order they are drawn. */
enum class Tab(val label: String) { LIVE("Live TV"), MOVIES("Movies"), SERIES("Series") }

/** One grid card; a null [target] leaves it unclickable. */
data class CatalogCard(
    val id: String,
    val title: String,
    val subtitle: String?,
    val imageUrl: String?,
    val wide: Boolean,
    val target: PlaybackTarget?,
)

/** A plain dark Material 3 scheme; text drawn straight on the background is light. */
@Composable
fun EvvoNiaTheme(content: @Composable () -> Unit) = darkColorScheme().let { colors ->
    MaterialTheme(colorScheme = colors) {
        CompositionLocalProvider(LocalContentColor provides colors.onBackground, content = content)
    }
}
