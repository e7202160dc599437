// Stand-in for Google Drive's REST service (v3), which cannot be reached here. Serves on 127.0.0.1 the calls that
// GoogleDriveHelper makes (files.list by parent and name, files.create, media upload / update) and keeps folders
// and files in memory for real. Runs and tests start it and point GoogleDriveHelper.baseUrl at `url`.
package com.example.panicbutton.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

class DriveStub : AutoCloseable {
    class Item(val id: String, val name: String, val parent: String, val mimeType: String, var content: ByteArray = ByteArray(0))

    val items = mutableMapOf<String, Item>()
    private val ids = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    // The item at a path of names from My Drive, such as "PanicButton/Video".
    @Synchronized
    fun find(path: String): Item? = path.split('/').fold<String, Item?>(Item("root", "", "", "")) { parent, name ->
        parent?.let { p -> items.values.firstOrNull { it.parent == p.id && it.name == name } }
    }

    @Synchronized
    fun children(path: String): List<Item> = find(path)?.let { folder -> items.values.filter { it.parent == folder.id } }.orEmpty()

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        if (exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true) return exchange.reply(401, "{}")
        val path = exchange.requestURI.path
        val method = exchange.requestHeaders.getFirst("X-HTTP-Method-Override") ?: exchange.requestMethod
        val body = exchange.requestBody.readBytes()
        when {
            method == "GET" && path == "/drive/v3/files" -> {
                val query = query(exchange)["q"].orEmpty()
                val parent = Regex("'([^']*)' in parents").find(query)?.groupValues?.get(1)
                val name = Regex("name = '([^']*)'").find(query)?.groupValues?.get(1)
                val mimeType = Regex("mimeType = '([^']*)'").find(query)?.groupValues?.get(1)
                val found = items.values.filter {
                    (parent == null || it.parent == parent) && (name == null || it.name == name) && (mimeType == null || it.mimeType == mimeType)
                }
                exchange.reply(200, JSONObject().put("files", JSONArray(found.map { JSONObject().put("id", it.id).put("name", it.name) })).toString())
            }
            method == "POST" && path == "/drive/v3/files" -> {
                val meta = JSONObject(String(body))
                val parent = meta.optJSONArray("parents")?.optString(0) ?: "root"
                if (parent != "root" && parent !in items) return exchange.reply(404, "{}")
                val item = Item("id${ids.incrementAndGet()}", meta.getString("name"), parent, meta.optString("mimeType", "application/octet-stream"))
                items[item.id] = item
                exchange.reply(200, JSONObject().put("id", item.id).toString())
            }
            method == "PATCH" && path.startsWith("/upload/drive/v3/files/") -> {
                val item = items[path.substringAfterLast('/')] ?: return exchange.reply(404, "{}")
                item.content = body
                exchange.reply(200, JSONObject().put("id", item.id).toString())
            }
            else -> exchange.reply(404, "{}")
        }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun HttpExchange.reply(code: Int, text: String) {
        val bytes = text.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(code, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
