package com.evvonia.desktop.xtream

import com.evvonia.data.remote.dto.XtreamAuthResponse
import com.evvonia.data.remote.dto.XtreamCategory
import com.evvonia.data.remote.dto.XtreamLiveStream
import com.evvonia.data.remote.dto.XtreamSeries
import com.evvonia.data.remote.dto.XtreamVodStream
import com.evvonia.desktop.session.Credentials
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/** The panel's player_api.php over the JDK's HTTP client. Every call runs on the IO dispatcher. */
class DesktopXtreamClient(private val credentials: Credentials) {
    private val http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }

    suspend fun authenticate(): XtreamAuthResponse = get(null)
    suspend fun liveCategories(): List<XtreamCategory> = get("get_live_categories")
    suspend fun vodCategories(): List<XtreamCategory> = get("get_vod_categories")
    suspend fun seriesCategories(): List<XtreamCategory> = get("get_series_categories")
    suspend fun liveStreams(): List<XtreamLiveStream> = get("get_live_streams")
    suspend fun vodStreams(): List<XtreamVodStream> = get("get_vod_streams")
    suspend fun seriesList(): List<XtreamSeries> = get("get_series")

    /** Throws on an unreachable server and on any answer that is not 2xx. */
    private suspend inline fun <reified T> get(action: String?): T = withContext(Dispatchers.IO) {
        fun enc(value: String) = URLEncoder.encode(value, Charsets.UTF_8)
        val url = "${credentials.server.trimEnd('/')}/player_api.php" +
            "?username=${enc(credentials.username)}&password=${enc(credentials.password)}" +
            (action?.let { "&action=${enc(it)}" } ?: "")
        val response = http.send(HttpRequest.newBuilder(URI(url)).build(), HttpResponse.BodyHandlers.ofString())
        if (response.statusCode() !in 200..299) throw IOException("The panel answered HTTP ${response.statusCode()}")
        json.decodeFromString<T>(response.body())
    }
}
