/*
 * Builds the app's catalogue from an Xtream panel. authenticate turns the panel's user info into
 * an AuthOutcome. load fetches categories and items for live, movie and series content, maps each
 * item through the mapper, and hides adult entries unless includeAdult is set. It then assembles
 * three sorted CatalogSections. Category counts are taken from the already filtered items, so a
 * category is kept only if at least one visible item carries its id.
 */
package com.evvonia.desktop.catalog

import com.evvonia.data.remote.dto.XtreamCategory
import com.evvonia.desktop.session.Credentials
import com.evvonia.desktop.xtream.CatalogMapper
import com.evvonia.desktop.xtream.DesktopXtreamClient
import com.evvonia.domain.model.Category
import com.evvonia.domain.model.ContentType

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Loads the whole catalogue over Xtream — categories and every item, for all three types.
 * The six calls fan out in parallel.
 */
class CatalogRepository(
    private val credentials: Credentials,
    private val client: DesktopXtreamClient = DesktopXtreamClient(credentials),
    private val mapper: CatalogMapper = CatalogMapper(credentials),
    private val includeAdult: Boolean = false,
) {
    /**
     * The checks run in order: auth must equal 1, then a Disabled or Expired status (case ignored)
     * rejects. Any other status is accepted.
     */
    suspend fun authenticate(): AuthOutcome {
        val info = client.authenticate().userInfo
        if (info.auth != 1) return AuthOutcome.Rejected("The panel rejected these details")
        if (info.status.equals("Disabled", ignoreCase = true)) {
            return AuthOutcome.Rejected("This line has been disabled")
        }
        if (info.status.equals("Expired", ignoreCase = true)) {
            return AuthOutcome.Rejected("This line has expired")
        }
        // A blank username falls back to the one entered. The expiry is null when it is absent or
        // not numeric. Unparsable connection counts default to 1 maximum and 0 active.
        return AuthOutcome.Accepted(
            info.username.ifBlank { credentials.username },
            info.expDate?.toLongOrNull(),
            info.maxConnections.toIntOrNull() ?: 1,
            info.activeConnections.toIntOrNull() ?: 0,
        )
    }

    /**
     * Inside coroutineScope, if any one of the six requests throws, the others are cancelled and
     * load rethrows, so no partial catalogue is returned.
     */
    suspend fun load(onProgress: (String) -> Unit = {}): Catalog = coroutineScope {
        onProgress("Loading channels, movies and series…")
        val liveCats = async { client.liveCategories() }
        val liveStreams = async { client.liveStreams() }
        val vodCats = async { client.vodCategories() }
        val vodStreams = async { client.vodStreams() }
        val seriesCats = async { client.seriesCategories() }
        val seriesList = async { client.seriesList() }

        // Items are filtered before the categories count them, so hidden adult items never inflate
        // a category's count.
        val live = liveStreams.await().map(mapper::channel).filterAdult { it.isAdult }
        val movies = vodStreams.await().map(mapper::movie).filterAdult { it.isAdult }
        val series = seriesList.await().map(mapper::series).filterAdult { it.isAdult }

        // The first sort key is false for numbered channels, so they come first. Numbers 0, 5, 2
        // end up as 2, 5, 0. Movies sort newest added first, and series sort by name.
        Catalog(
            CatalogSection(
                liveCats.await().categories(ContentType.LIVE) { id ->
                    live.count { it.categoryId == id }
                },
                live.sortedWith(
                    compareBy(
                        { it.number == 0 },  // channels with a real number first
                        { it.number },
                        { it.name },
                    ),
                ),
            ),
            CatalogSection(
                vodCats.await().categories(ContentType.MOVIE) { id ->
                    movies.count { it.categoryId == id }
                },
                movies.sortedByDescending { it.added },
            ),
            CatalogSection(
                seriesCats.await().categories(ContentType.SERIES) { id ->
                    series.count { it.categoryId == id }
                },
                series.sortedBy { it.name },
            ),
        )
    }

    // Maps the panel's categories, drops hidden adult and empty ones, then sorts them.
    private fun List<XtreamCategory>.categories(
        type: ContentType,
        count: (Long) -> Int,
    ): List<Category> = map { dto ->
        mapper.category(dto, type, count(dto.categoryId.toLongOrNull() ?: 0))
    }
        .filter { includeAdult || !it.isAdult }
        .filter { it.count > 0 }
        .sortedBy { it.name }

    /**
     * When includeAdult is true, the receiver list is returned as is. Otherwise a filtered copy is
     * returned.
     */
    private fun <T> List<T>.filterAdult(isAdult: (T) -> Boolean): List<T> =
        if (includeAdult) this else filterNot(isAdult)
}
