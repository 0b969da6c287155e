// Stand-in for the web sites, quote servers and market API that the app reads (none is reachable
// here): one server on this machine, over http on port 80 and https on port 443, answering files from
// stubs/data/<host>/<path>, the query string included, and the market API from its data files.
package standin

import com.alibaba.fastjson.JSON
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInServer {
    const val MARKET_HOST = "api.market.example"
    private const val PAGE = 2
    private val data = File("stubs/data")
    private val keys = File("target/standin")
    private var servers: List<HttpServer>? = null
    private val ssl by lazy { makeKeys() }

    // Starts both servers; the https key and the trust store holding its certificate are made anew
    // once, and kept when the servers start again after a stop.
    @Synchronized
    fun start() {
        if (servers != null) return
        val http = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", 80), 0)
        } catch (e: BindException) {
            return // already served by this JVM's other class loader
        }
        val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        https.httpsConfigurator = HttpsConfigurator(ssl)
        servers = listOf(http, https)
        for (server in servers!!) {
            server.createContext("/") { answer(it) }
            server.start()
        }
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
    }

    @Synchronized
    fun stop() {
        servers?.forEach { it.stop(0) }
        servers = null
    }

    private fun makeKeys(): SSLContext {
        keys.deleteRecursively()
        keys.mkdirs()
        val hosts = File("stubs/hosts").readLines().filter { it.startsWith("127.") }.joinToString(",") { "dns:" + it.split(" ")[1] }
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-validity", "30", "-dname", "CN=standin",
                "-ext", "SAN=$hosts", "-keystore", "server.p12")
        keytool("-exportcert", "-alias", "standin", "-keystore", "server.p12", "-file", "standin.cer")
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", "standin.cer", "-keystore", "trust.p12")
        val store = KeyStore.getInstance("PKCS12")
        FileInputStream(File(keys, "server.p12")).use { store.load(it, "standin".toCharArray()) }
        val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        factory.init(store, "standin".toCharArray())
        return SSLContext.getInstance("TLS").apply { init(factory.keyManagers, null, null) }
    }

    private fun keytool(vararg args: String) {
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(keytool, *args, "-storepass", "standin", "-storetype", "PKCS12")
                .directory(keys).redirectErrorStream(true).start()
        val output = process.inputStream.readBytes()
        check(process.waitFor() == 0) { String(output) }
    }

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").substringBefore(':')
        val uri = exchange.requestURI
        var type = "text/html; charset=utf-8"
        val body: ByteArray? = if (host == MARKET_HOST) {
            type = "application/json; charset=utf-8"
            market(uri).toByteArray()
        } else {
            var path = uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: "")
            if (path.endsWith("/")) path += "index.html"
            if (!path.endsWith(".html")) type = "application/json; charset=utf-8"
            File(data, host + path).takeIf { it.isFile && !path.contains("..") }?.readBytes()
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    // The market API: the points of the asked symbol and kind, older than endTime when one is given,
    // the newest PAGE of them, oldest first.
    fun market(uri: URI): String {
        val query = uri.rawQuery.orEmpty().split("&").filter { it.contains("=") }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val code = query["code"].orEmpty()
        val endTime = query["endTime"]
        val answer: Any = when (uri.path) {
            "/api/market/single" -> JSON.parseArray(File(data, "$MARKET_HOST/markets.json").readText())
                    .map { it as Map<*, *> }.firstOrNull { it["code"] == code } ?: return error("unknown market $code")
            "/api/market/trend" -> rows("trend.csv", code, endTime) { true }
                    .map { mapOf("time" to it[1], "lastPrice" to it[2].toDouble()) }
            "/api/market/kline" -> rows("kline.csv", code, endTime) { it[2] == query["type"] }
                    .map { mapOf("timeStamp" to it[1].toLong(), "openPrice" to it[3].toDouble(), "maxPrice" to it[4].toDouble(),
                            "minPrice" to it[5].toDouble(), "closePrice" to it[6].toDouble()) }
            else -> return error("unknown request ${uri.path}")
        }
        if (answer is List<*> && answer.isEmpty() && endTime == null) return error("unknown symbol $code")
        return JSON.toJSONString(mapOf("code" to 200, "message" to "ok", "data" to answer))
    }

    // Rows are symbol,time,...: the time a number or a date, compared right-aligned.
    private fun rows(file: String, code: String, endTime: String?, kind: (List<String>) -> Boolean) =
            File(data, "$MARKET_HOST/$file").readLines().map { it.split(",") }
                    .filter { it[0] == code && kind(it) && (endTime == null || it[1].padStart(20) < endTime.padStart(20)) }
                    .sortedBy { it[1].padStart(20) }.takeLast(PAGE)

    private fun error(message: String) = JSON.toJSONString(mapOf("code" to 404, "message" to message))
}
