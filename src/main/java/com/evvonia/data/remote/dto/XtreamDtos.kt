package com.evvonia.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Panels send ids, counts and ratings as numbers or as strings, so those are read as strings
// (the client's Json is lenient) and converted by the mapper. Missing or null fields take the
// defaults.

@Serializable
data class XtreamAuthResponse(@SerialName("user_info") val userInfo: XtreamUserInfo = XtreamUserInfo())

@Serializable
data class XtreamUserInfo(
    val auth: Int = 0,
    val status: String = "",
    val username: String = "",
    @SerialName("exp_date") val expDate: String? = null,
    @SerialName("max_connections") val maxConnections: String = "",
    @SerialName("active_cons") val activeConnections: String = "",
)

@Serializable
data class XtreamCategory(
    @SerialName("category_id") val categoryId: String = "",
    @SerialName("category_name") val categoryName: String = "",
)

@Serializable
data class XtreamLiveStream(
    val num: String = "",
    val name: String = "",
    @SerialName("stream_id") val streamId: String = "",
    @SerialName("stream_icon") val streamIcon: String? = null,
    @SerialName("category_id") val categoryId: String = "",
    @SerialName("category_name") val categoryName: String? = null,
    @SerialName("is_adult") val isAdult: String = "",
)

@Serializable
data class XtreamVodStream(
    val name: String = "",
    @SerialName("stream_id") val streamId: String = "",
    @SerialName("stream_icon") val streamIcon: String? = null,
    val rating: String = "",
    val added: String = "",
    @SerialName("category_id") val categoryId: String = "",
    @SerialName("category_name") val categoryName: String? = null,
    @SerialName("container_extension") val containerExtension: String = "mp4",
    @SerialName("is_adult") val isAdult: String = "",
)

@Serializable
data class XtreamSeries(
    @SerialName("series_id") val seriesId: String = "",
    val name: String = "",
    val cover: String? = null,
    val rating: String = "",
    @SerialName("category_id") val categoryId: String = "",
    @SerialName("is_adult") val isAdult: String = "",
)
