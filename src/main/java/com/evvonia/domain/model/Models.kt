package com.evvonia.domain.model

enum class ContentType { LIVE, MOVIE, SERIES }

/** [count] is how many shown items the category holds; an id the panel gave as no number is 0. */
data class Category(val id: Long, val name: String, val type: ContentType, val count: Int, val isAdult: Boolean)

/** [number] is the panel's channel number, 0 when it gives none. */
data class Channel(
    val id: Long,
    val name: String,
    val number: Int,
    val categoryId: Long,
    val categoryName: String?,
    val logoUrl: String?,
    val streamUrl: String,
    val isAdult: Boolean,
)

/** [added] is when the panel added the movie, in epoch seconds; [rating] is 0 when there is none. */
data class Movie(
    val id: Long,
    val name: String,
    val categoryId: Long,
    val categoryName: String?,
    val posterUrl: String?,
    val rating: Double,
    val added: Long,
    val streamUrl: String,
    val isAdult: Boolean,
)

data class Series(
    val id: Long,
    val name: String,
    val categoryId: Long,
    val posterUrl: String?,
    val rating: Double,
    val isAdult: Boolean,
)
