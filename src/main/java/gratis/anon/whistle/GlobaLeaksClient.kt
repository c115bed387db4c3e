package gratis.anon.whistle

import android.util.Base64
import android.util.Log
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.bouncycastle.crypto.generators.Argon2BytesGenerator
import org.bouncycastle.crypto.params.Argon2Parameters
import org.json.JSONObject

/**
 * GlobaLeaks submission flow over Tor SOCKS5 (127.0.0.1:9050):
 *
 *   1.  POST /api/auth/token         → TokenChallenge{id, salt}
 *   2.  Caller solves the PoW (see solvePow)
 *   3.  POST /api/auth/receiptauth   → submission session SID + role
 *   4.  (optional) POST /api/whistleblower/submission/attachment  × N
 *   5.  POST /api/whistleblower/submission  (with X-Session header)
 *
 * /api/public requires no auth — it is used once at bootstrap to learn the
 * receiver and questionnaire ids that go into the submission.
 *
 * Mutating calls carry:
 *   - X-Session — opaque session id returned by /api/auth/receiptauth
 *   - X-Token   — blob of the form "challengeId:nonce"
 *                 produced by running Argon2id
 *                 (m=1024, t=1, p=1, output=32) on
 *                 ("<challengeId>" + "<counter>") with a 16-byte salt
 *                 decoded from the challenge, incrementing counter until
 *                 the LAST byte of the 32-byte hash is zero.
 */
class GlobaLeaksClient(private val onion: String) {

    private val baseUrl = "http://$onion"

    /**
     * The client is built on first use and then shared by all calls on this instance.
     */
    private val http: OkHttpClient by lazy {
        // Every request goes through the local SOCKS port 9050. If nothing listens there, each
        // call fails to connect.
        val socks = Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", 9050))
        OkHttpClient.Builder()
            .proxy(socks)
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(180, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    data class PublicConfig(
        val contextId: String,
        val receiverIds: List<String>,
        // Field lookups:
        //   labelToFieldId   — questionnaire field LABEL → field id
        //   fieldIdToOptions — for fields that have options, field id →
        //                      list of (option id, option label) pairs.
        val labelToFieldId: Map<String, String>,
        val fieldIdToOptions: Map<String, List<Pair<String, String>>>,
    )
    data class TokenChallenge(val id: String, val salt: String)
    data class WhistleSession(val id: String, val role: String, val token: TokenChallenge)

    /** Fetch context → receiver → questionnaire plumbing in a single GET.
     *  Also walks every question (questionnaires.steps[*].children[*]) to
     *  build a label→fieldId map and, per field with options, its list of
     *  (option id, option label) pairs. */
    fun fetchPublicConfig(): PublicConfig {
        val req = Request.Builder().url("$baseUrl/api/public").get().build()
        http.newCall(req).execute().use { resp ->
            require(resp.isSuccessful) { "GET /api/public failed: ${resp.code}" }
            val j = JSONObject(resp.body?.string() ?: error("empty /api/public response"))

            // Only the first context is used. An empty contexts array throws JSONException.
            val ctx = j.getJSONArray("contexts").getJSONObject(0)
            val contextId = ctx.getString("id")
            val receivers = ctx.getJSONArray("receivers")
            val receiverIds = (0 until receivers.length()).map { receivers.getString(it) }
            val questionnaireId = ctx.getString("questionnaire_id")

            val labelToFieldId = HashMap<String, String>()
            val fieldIdToOptions = HashMap<String, List<Pair<String, String>>>()
            // Walk only the questionnaire whose id matches the one on the context.
            val qs = j.getJSONArray("questionnaires")
            for (qi in 0 until qs.length()) {
                val q = qs.getJSONObject(qi)
                // Other questionnaires are skipped. If none matches, both lookup maps stay empty.
                if (q.getString("id") != questionnaireId) continue
                val steps = q.getJSONArray("steps")
                for (si in 0 until steps.length()) {
                    val children = steps.getJSONObject(si).getJSONArray("children")
                    for (ci in 0 until children.length()) {
                        val field = children.getJSONObject(ci)
                        val fid = field.getString("id")
                        // Fields sharing a label overwrite each other, so the last one wins. A
                        // field with no label is stored under "".
                        labelToFieldId[field.optString("label", "")] = fid
                        // Fields without an `options` array are skipped here.
                        val opts = field.optJSONArray("options") ?: continue
                        val list = ArrayList<Pair<String, String>>(opts.length())
                        for (oi in 0 until opts.length()) {
                            val o = opts.getJSONObject(oi)
                            list += o.getString("id") to o.optString("label", "")
                        }
                        fieldIdToOptions[fid] = list
                    }
                }
            }
            return PublicConfig(contextId, receiverIds, labelToFieldId, fieldIdToOptions)
        }
    }

    /** Step 1: ask the server for a fresh challenge. Returns {id, salt}. */
    fun requestToken(): TokenChallenge {
        val req = Request.Builder()
            .url("$baseUrl/api/auth/token")
            .post("{}".toRequestBody(JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            require(resp.isSuccessful) { "POST /api/auth/token failed: ${resp.code}" }
            val j = JSONObject(resp.body?.string() ?: error("empty token response"))
            return TokenChallenge(j.getString("id"), j.getString("salt"))
        }
    }

    /** Step 3: prove possession of the solved challenge and open the
     *  whistleblower's submission session. The solved nonce travels in the
     *  X-Token header as "<challengeId>:<nonce>". The response carries the
     *  session id, its role and a fresh challenge for later calls.
     */
    fun openSession(token: TokenChallenge, answer: String): WhistleSession {
        // X-Token header carries "<challengeId>:<nonce>"; the body is a JSON
        // object with an empty `receipt` value.
        val req = Request.Builder()
            .url("$baseUrl/api/auth/receiptauth")
            .header("X-Token", "${token.id}:$answer")
            .post("""{"receipt":""}""".toRequestBody(JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            val txt = resp.body?.string() ?: ""
            // The body is read before the success check so a failure message can quote up to 160
            // characters of it.
            require(resp.isSuccessful) { "POST /api/auth/receiptauth failed: ${resp.code} ${txt.take(160)}" }
            val j = JSONObject(txt)
            val newTok = j.getJSONObject("token")
            // The response brings a fresh challenge, and submit() puts its id in X-Token. The
            // answer passed to submit() must solve session.token, not the first challenge.
            return WhistleSession(
                id = j.getString("id"),
                role = j.getString("role"),
                token = TokenChallenge(newTok.getString("id"), newTok.getString("salt")),
            )
        }
    }

    /** Step 2: brute-force the nonce. Returns the nonce *string* ("1", "2",
     *  ...) whose Argon2id hash meets the difficulty target:
     *
     *    type          : Argon2id
     *    version       : 0x13      (= 19)
     *    message       : challenge.id, UTF-8
     *    nonce         : (counter).toString() UTF-8
     *    salt          : base64-decode(challenge.salt)[0:16]
     *    timeCost      : 1
     *    memoryCost    : 1024 KiB
     *    parallelism   : 1
     *    outputLength  : 32 bytes
     *
     *  Solve when the last byte of the hash is zero.
     */
    fun solvePow(challenge: TokenChallenge, onTick: (Int) -> Unit = {}): String {
        // The decoded salt must be at least 16 bytes or copyOfRange throws. Any bytes past the
        // sixteenth are ignored.
        val saltForHash = Base64.decode(challenge.salt, Base64.DEFAULT).copyOfRange(0, 16)
        val message = challenge.id.toByteArray(Charsets.UTF_8)
        val params = Argon2Parameters.Builder(Argon2Parameters.ARGON2_id)
            .withVersion(Argon2Parameters.ARGON2_VERSION_13)
            .withSalt(saltForHash)
            .withIterations(1)
            .withMemoryAsKB(1024)
            .withParallelism(1)
            .build()
        val gen = Argon2BytesGenerator()
        // One buffer is reused, and each generateBytes call overwrites all 32 bytes.
        val out = ByteArray(32)
        var counter = 0
        // About 1 in 256 hashes solves it. Give up after 200k
        // attempts rather than spinning forever.
        while (true) {
            counter++
            if (counter % 32 == 0) onTick(counter)
            val nonce = counter.toString().toByteArray(Charsets.UTF_8)
            // The hashed input is the challenge id followed by the decimal counter. For id "abc"
            // and counter 12, the bytes of "abc12" are hashed.
            gen.init(params)
            gen.generateBytes(message + nonce, out)
            // The last of the 32 output bytes must be zero. About 1 in 256 hashes meets that, so a
            // few hundred attempts is typical.
            if (out[31] == 0.toByte()) return counter.toString()
            // This check runs after the hash, so the last try is attempt 200,001 and a hit on it
            // still returns.
            if (counter > 200_000) error("PoW didn't converge in 200k attempts; server difficulty likely changed.")
        }
    }

    data class Attachment(val file: File, val fileName: String, val mimeType: String)

    /** Step 4: upload a single attachment file under the current session.
     *  Returns whether the server accepted the upload. */
    fun uploadAttachment(session: WhistleSession, attachment: Attachment): Boolean {
        // A mime type that fails to parse falls back to application/octet-stream rather than
        // failing the upload.
        val media = attachment.mimeType.toMediaTypeOrNull()
            ?: "application/octet-stream".toMediaType()
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "file",
                attachment.fileName,
                attachment.file.asRequestBody(media)
            )
            .build()
        val req = Request.Builder()
            .url("$baseUrl/api/whistleblower/submission/attachment")
            .header("X-Session", session.id)
            .post(body)
            .build()
        http.newCall(req).execute().use { resp ->
            val txt = resp.body?.string() ?: ""
            Log.d("AnonWhistle", "attachment upload (${attachment.fileName}) code=${resp.code} body=${txt.take(160)}")
            // A rejected upload returns false instead of throwing, and the caller decides whether
            // to go on.
            return resp.isSuccessful
        }
    }

    companion object {
        private val JSON = "application/json".toMediaTypeOrNull()

        /** Generate a fresh whistleblower receipt: 16 random decimal digits.
         *  submit() requires the payload's `receipt` field to be non-empty,
         *  so callers put this value there. */
        fun generateReceipt(): String {
            val random = SecureRandom()
            // Each digit is drawn on its own, so there are 10^16 possible receipts. Leading zeros
            // are kept because the result is a string.
            return (0 until 16).joinToString("") { random.nextInt(10).toString() }
        }
    }

    /** Step 5: post the final submission. The caller builds the JSON body,
     *  including a non-empty `receipt`, which is returned on success. */
    fun submit(session: WhistleSession, answer: String, payload: JSONObject): String {
        val receipt = payload.optString("receipt", "")
        // This is checked before any network call, so an empty receipt never reaches the server.
        require(receipt.isNotEmpty()) { "submit() called with empty receipt — caller must generate one" }
        val req = Request.Builder()
            .url("$baseUrl/api/whistleblower/submission")
            .header("X-Session", session.id)
            .header("X-Token", "${session.token.id}:$answer")
            .post(payload.toString().toRequestBody(JSON))
            .build()
        http.newCall(req).execute().use { resp ->
            val body = resp.body?.string() ?: ""
            Log.d("AnonWhistle", "submission response code=${resp.code} body=${body.take(200)}")
            // A non-2xx reply throws IllegalArgumentException carrying the status and up to 200
            // characters of the body.
            require(resp.isSuccessful) { "submission rejected: ${resp.code} ${body.take(200)}" }
        }
        // The receipt returned is the one the caller put in the payload. Nothing is read from the
        // response.
        return receipt
    }
}
