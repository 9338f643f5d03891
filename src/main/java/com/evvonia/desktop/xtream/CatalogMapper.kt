package com.evvonia.desktop.xtream

import com.evvonia.data.remote.dto.XtreamCategory
import com.evvonia.data.remote.dto.XtreamLiveStream
import com.evvonia.data.remote.dto.XtreamSeries
import com.evvonia.data.remote.dto.XtreamVodStream
import com.evvonia.desktop.session.Credentials
import com.evvonia.domain.model.Category
import com.evvonia.domain.model.Channel
import com.evvonia.domain.model.ContentType
import com.evvonia.domain.model.Movie
import com.evvonia.domain.model.Series

/** Turns the panel's DTOs into domain models and builds the stream URLs from [credentials]. */
class CatalogMapper(private val credentials: Credentials) {

    fun channel(dto: XtreamLiveStream) = Channel(
        dto.streamId.toId(), dto.name, dto.num.toIntOrNull() ?: 0, dto.categoryId.toId(),
        dto.categoryName?.ifBlank { null }, dto.streamIcon?.ifBlank { null },
        url("live", dto.streamId, "ts"), dto.isAdult == "1",
    )

    fun movie(dto: XtreamVodStream) = Movie(
        dto.streamId.toId(), dto.name, dto.categoryId.toId(), dto.categoryName?.ifBlank { null },
        dto.streamIcon?.ifBlank { null }, dto.rating.toDoubleOrNull() ?: 0.0, dto.added.toId(),
        url("movie", dto.streamId, dto.containerExtension), dto.isAdult == "1",
    )

    fun series(dto: XtreamSeries) = Series(
        dto.seriesId.toId(), dto.name, dto.categoryId.toId(), dto.cover?.ifBlank { null },
        dto.rating.toDoubleOrNull() ?: 0.0, dto.isAdult == "1",
    )

    fun category(dto: XtreamCategory, type: ContentType, count: Int) =
        Category(dto.categoryId.toId(), dto.categoryName, type, count, ADULT.containsMatchIn(dto.categoryName))

    private fun url(kind: String, id: String, extension: String) = with(credentials) {
        "${server.trimEnd('/')}/$kind/$username/$password/$id.$extension"
    }

    private fun String.toId() = trim().toLongOrNull() ?: 0

    private companion object {
        val ADULT = Regex("adult|xxx|18\\+", RegexOption.IGNORE_CASE)
    }
}
