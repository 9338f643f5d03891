/*
 * Stand-in for a real Xtream-style IPTV panel, which can't be had here: a small working panel on the
 * JDK's HTTP server. Every answer is computed from panel.json. Streams are a generated WAV tone that
 * libVLC and mpv play (with byte ranges, so movies seek); images are generated solid-colour PNGs.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.sin
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** Starts the panel on 127.0.0.1:[port] (0 picks a free port). */
fun startPanel(port: Int = 0, data: File = File("stubs/panel.json")): HttpServer {
    val panel = Json.parseToJsonElement(data.readText()).jsonObject
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.executor = Executors.newCachedThreadPool()
    server.createContext("/") { exchange -> exchange.use { runCatching { answer(panel, it) }.onFailure(Throwable::printStackTrace) } }
    server.start()
    return server
}

fun main(args: Array<String>) {
    val server = startPanel(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in panel on http://127.0.0.1:${server.address.port}")
}

private fun JsonElement.text(key: String) = jsonObject[key]?.jsonPrimitive?.content

private fun account(panel: JsonObject, username: String?, password: String?) =
    panel.getValue("accounts").jsonArray.firstOrNull { it.text("username") == username && it.text("password") == password }

private fun answer(panel: JsonObject, exchange: HttpExchange) {
    val path = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, Charsets.UTF_8) }
    when {
        path == listOf("player_api.php") -> api(panel, exchange)
        path.size == 2 && path[0] == "images" -> send(exchange, 200, "image/png", image(path[1]))
        path.size == 4 && (path[0] == "live" || path[0] == "movie") -> {
            val list = panel.getValue(if (path[0] == "live") "live_streams" else "vod_streams").jsonArray
            val id = path[3].substringBeforeLast('.')
            if (account(panel, path[1], path[2]) == null || list.none { it.text("stream_id") == id }) {
                send(exchange, 404, "text/plain", "Not found".toByteArray())
            } else {
                stream(exchange, tone(440.0 + 20 * (id.toIntOrNull() ?: 0)))
            }
        }
        else -> send(exchange, 404, "text/plain", "Not found".toByteArray())
    }
}

private fun api(panel: JsonObject, exchange: HttpExchange) {
    val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
    val account = account(panel, query["username"], query["password"])
    val action = query["action"]
    val body: JsonElement = when {
        account == null -> buildJsonObject { put("user_info", buildJsonObject { put("auth", 0) }) }
        action == null -> {
            val exp = account.text("exp_date")?.toLongOrNull()
            val status = when {
                account.text("status") == "Disabled" -> "Disabled"
                exp != null && exp < System.currentTimeMillis() / 1000 -> "Expired"
                else -> "Active"
            }
            // The reply carries only user_info, whereas an Xtream panel also sends a server_info
            // object beside it, so a client reading server details gets nothing from this panel.
            buildJsonObject {
                put("user_info", buildJsonObject {
                    put("auth", 1)
                    put("status", status)
                    put("username", account.text("username"))
                    put("exp_date", exp?.toString())
                    put("max_connections", account.jsonObject.getValue("max_connections"))
                    put("active_cons", account.jsonObject.getValue("active_cons"))
                })
            }
        }
        else -> {
            // Each list action returns the whole array from panel.json and ignores any category_id
            // parameter, whereas an Xtream panel's get_live_streams and get_vod_streams return
            // only that category's items when one is given.
            val key = action.removePrefix("get_").takeIf { it != "accounts" }
            val host = exchange.requestHeaders.getFirst("Host")
            // Image paths in panel.json are made absolute with the host the request came to.
            JsonArray(panel[key ?: ""]?.jsonArray.orEmpty().map { item ->
                JsonObject(item.jsonObject.mapValues { (_, v) ->
                    if (v is JsonPrimitive && v.isString && v.content.startsWith("/images/")) JsonPrimitive("http://$host${v.content}") else v
                })
            })
        }
    }
    send(exchange, 200, "application/json", body.toString().toByteArray())
}

private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
    exchange.responseHeaders.add("Content-Type", type)
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.write(bytes)
}

/** Sends [bytes], or the part that a `Range: bytes=N-` header asks for. */
private fun stream(exchange: HttpExchange, bytes: ByteArray) {
    val from = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
    exchange.responseHeaders.add("Accept-Ranges", "bytes")
    exchange.responseHeaders.add("Content-Type", "audio/wav")
    if (from == null) {
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        runCatching { exchange.responseBody.write(bytes) }
    } else {
        exchange.responseHeaders.add("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
        exchange.sendResponseHeaders(206, (bytes.size - from).toLong())
        runCatching { exchange.responseBody.write(bytes, from, bytes.size - from) }
    }
}

/** Two minutes of a [hertz] sine tone as 8 kHz 16-bit mono WAV. */
private fun tone(hertz: Double): ByteArray {
    val rate = 8000
    val samples = rate * 120
    val buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    buffer.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(samples * 2)
    repeat(samples) { buffer.putShort((8000 * sin(2 * Math.PI * hertz * it / rate)).toInt().toShort()) }
    return buffer.array()
}

/** A 96×96 PNG in one colour picked from [name]. */
private fun image(name: String): ByteArray {
    val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
    val graphics = img.createGraphics()
    graphics.color = Color.getHSBColor((name.hashCode() and 0xff) / 255f, 0.6f, 0.8f)
    graphics.fillRect(0, 0, 96, 96)
    graphics.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}
