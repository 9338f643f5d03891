package com.evvonia.desktop.catalog

import com.evvonia.domain.model.Category
import com.evvonia.domain.model.Channel
import com.evvonia.domain.model.Movie
import com.evvonia.domain.model.Series

/** One content type's shown categories and items. */
data class CatalogSection<T>(val categories: List<Category> = emptyList(), val items: List<T> = emptyList())

/** The whole loaded catalogue; `Catalog()` is the empty one shown before sign-in. */
data class Catalog(
    val live: CatalogSection<Channel> = CatalogSection(),
    val movies: CatalogSection<Movie> = CatalogSection(),
    val series: CatalogSection<Series> = CatalogSection(),
)

sealed interface AuthOutcome {
    /** [expiresAt] is in epoch seconds, null when the line never expires. */
    data class Accepted(
        val username: String,
        val expiresAt: Long?,
        val maxConnections: Int,
        val activeConnections: Int,
    ) : AuthOutcome

    data class Rejected(val message: String) : AuthOutcome
}
