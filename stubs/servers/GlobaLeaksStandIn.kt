// Stand-in for a GlobaLeaks server on a loopback port: the five endpoints GlobaLeaksClient calls, serving
// public.json, issuing Argon2id challenges (each good once), keeping sessions, attachments and submissions.
package gratis.anon.whistle.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MultipartReader
import okio.buffer
import okio.source
import org.bouncycastle.crypto.generators.Argon2BytesGenerator
import org.bouncycastle.crypto.params.Argon2Parameters
import org.json.JSONObject

class GlobaLeaksStandIn : Closeable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val address: InetSocketAddress get() = server.address
    /**
     * This is read once from a path relative to the working directory, so every /api/public call
     * gets the same fixed text, where a real GlobaLeaks server builds it from its configuration.
     */
    private val public = File("stubs/servers/public.json").readText()
    private val challenges = ConcurrentHashMap<String, ByteArray>()
    private val sessions = ConcurrentHashMap<String, String>()
    val attachments = CopyOnWriteArrayList<Pair<String, ByteArray>>()
    val submissions = CopyOnWriteArrayList<JSONObject>()

    init {
        route("/api/public") { 200 to public }
        route("/api/auth/token") { 201 to challenge().toString() }
        route("/api/auth/receiptauth") { ex ->
            if (solved(ex) == null) return@route 401 to """{"error":"challenge not solved"}"""
            val session = UUID.randomUUID().toString()
            val token = challenge()
            sessions[session] = token.getString("id")
            200 to JSONObject().put("id", session).put("role", "whistleblower").put("token", token).toString()
        }
        route("/api/whistleblower/submission/attachment") { ex ->
            if (!sessions.containsKey(ex.requestHeaders.getFirst("X-Session"))) return@route 401 to "{}"
            val boundary = ex.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")
            MultipartReader(ex.requestBody.source().buffer(), boundary).use { reader ->
                val part = reader.nextPart() ?: return@route 400 to "{}"
                val name = part.headers["Content-Disposition"].orEmpty().substringAfter("filename=\"").substringBefore('"')
                attachments += name to part.body.readByteArray()
            }
            201 to "{}"
        }
        route("/api/whistleblower/submission") { ex ->
            val session = ex.requestHeaders.getFirst("X-Session")
            if (!sessions.containsKey(session) || solved(ex) != sessions[session]) return@route 401 to "{}"
            val body = JSONObject(ex.requestBody.reader().readText())
            // Only the first context in public.json is accepted, and its receivers must match in
            // the same order.
            val context = JSONObject(public).getJSONArray("contexts").getJSONObject(0)
            if (body.optString("context_id") != context.getString("id") ||
                body.optJSONArray("receivers")?.toString() != context.getJSONArray("receivers").toString() ||
                body.optString("receipt").isEmpty()
            ) return@route 400 to "{}"
            sessions.remove(session)
            submissions += body
            200 to "{}"
        }
        server.start()
    }

    /**
     * Contexts match by path prefix alone and the HTTP method is ignored, so any method on a path
     * gets the same answer, and any error in a handler becomes 400 with an empty object.
     */
    private fun route(path: String, handle: (HttpExchange) -> Pair<Int, String>) = server.createContext(path) { ex ->
        val (code, text) = runCatching { handle(ex) }.getOrElse { 400 to "{}" }
        val bytes = text.toByteArray()
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun challenge(): JSONObject {
        val id = UUID.randomUUID().toString()
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        challenges[id] = salt
        return JSONObject().put("id", id).put("salt", Base64.getEncoder().encodeToString(salt))
    }

    /** The id of the challenge that X-Token solves, used up by this call; null when it solves none. */
    private fun solved(ex: HttpExchange): String? {
        val (id, nonce) = ex.requestHeaders.getFirst("X-Token").orEmpty().split(":").takeIf { it.size == 2 } ?: return null
        val salt = challenges.remove(id) ?: return null
        val params = Argon2Parameters.Builder(Argon2Parameters.ARGON2_id).withVersion(Argon2Parameters.ARGON2_VERSION_13)
            .withSalt(salt).withIterations(1).withMemoryAsKB(1024).withParallelism(1).build()
        val hash = ByteArray(32)
        Argon2BytesGenerator().apply { init(params) }.generateBytes((id + nonce).toByteArray(), hash)
        return id.takeIf { hash[31] == 0.toByte() }
    }

    override fun close() = server.stop(0)
}
