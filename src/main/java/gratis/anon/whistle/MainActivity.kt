/*
 * Drives the report form and everything attached to it. onCreate first sends the user to
 * LockActivity when the lock is on and this process is still locked. Otherwise it builds one label
 * and one EditText per FIELDS entry, and each one saves its text to DraftStore on every change.
 * Attachments are files in attachmentsDir, and showAttachments redraws them after every add,
 * removal, recording or wipe. probeTor runs once at start and sets torReady. submit needs that
 * flag and the required drafts, then runs the server exchange on a worker thread and reports back
 * on the UI thread.
 */
package gratis.anon.whistle

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.OpenableColumns
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import gratis.anon.whistle.databinding.ActivityMainBinding
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URLConnection
import java.util.UUID
import kotlin.concurrent.thread

/** The report form: drafts, attachments, voice notes, Tor status, sending and the panic wipe. */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var drafts: DraftStore
    /**
     * Holds one EditText per FIELDS entry, in FIELDS order; the panic wipe empties them.
     */
    private val inputs = ArrayList<EditText>()
    /**
     * This is written only on the UI thread by probeTor, and it stays false until the probe
     * answers, so submit refuses to send before then.
     */
    private var torReady = false

    /**
     * A cancelled picker returns null, which changes nothing.
     */
    private val pickDocument = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) ingest(uri)
    }
    /**
     * A refusal only shows a toast; recording starts only once permission is granted.
     */
    private val askMicrophone = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording() else toast(R.string.record_permission_denied)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The unlocked flag lives only in this process, so a fresh process with the lock on always
        // lands on LockActivity first. The return keeps the rest of onCreate, including the
        // lateinit binding, from running.
        if (LockSettings(this).enabled && !LockActivity.unlocked) {
            startActivity(Intent(this, LockActivity::class.java))
            finish()
            return
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        drafts = DraftStore(this)
        // Index k of inputs, and the k-th label and input pair in the container, match FIELDS[k].
        FIELDS.forEach(::addInput)
        showDraftStatus()
        showAttachments()
        binding.btnSubmit.setOnClickListener {
            confirm(R.string.dialog_submit_title, R.string.dialog_submit_message,
                R.string.dialog_submit_cancel, R.string.dialog_submit_confirm, ::submit)
        }
        // Any MIME type may be picked.
        binding.btnAttach.setOnClickListener { pickDocument.launch(arrayOf("*/*")) }
        binding.btnRecord.setOnClickListener {
            val permission = Manifest.permission.RECORD_AUDIO
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                startRecording()
            } else {
                toast(R.string.record_permission_required)
                // The toast explains the request before the system permission dialog appears.
                askMicrophone.launch(permission)
            }
        }
        binding.btnPanic.setOnClickListener {
            confirm(R.string.dialog_panic_title, R.string.dialog_panic_message,
                R.string.dialog_panic_cancel, R.string.dialog_panic_confirm) {
                // Emptying each field fires its watcher, which writes blank text to DraftStore.
                // These writes land before panicWipe clears every key.
                inputs.forEach { it.setText("") }
                panicWipe(this)
                // The list must be redrawn because panicWipe deleted the directory; the next
                // attachmentsDir call recreates it.
                showAttachments()
            }
        }
        binding.securityLink.setOnClickListener { startActivity(Intent(this, SecurityActivity::class.java)) }
        // Tor is probed once per onCreate and never rechecked afterwards.
        probeTor()
    }

    private fun addInput(field: QuestionnaireField) {
        val label = TextView(this).apply {
            setText(field.labelRes)
            setPadding(0, 24, 0, 0)
        }
        val input = EditText(this).apply {
            setHint(field.hintRes)
            // The multi-line flag is added only for fields with multiLine set.
            inputType = InputType.TYPE_CLASS_TEXT or
                (if (field.multiLine) InputType.TYPE_TEXT_FLAG_MULTI_LINE else 0)
            // The draft is restored before the watcher is attached, so restoring it does not write
            // it back.
            setText(drafts.get(field.key))
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Every edit saves the whole field text under its key.
                override fun afterTextChanged(s: Editable) {
                    drafts.set(field.key, s.toString())
                    showDraftStatus()
                }
            })
        }
        inputs += input
        binding.formContainer.addView(label)
        binding.formContainer.addView(input)
    }

    /**
     * The status reads "saved" as soon as any stored value is non-blank.
     */
    private fun showDraftStatus() =
        binding.draftStatus.setText(if (drafts.isEmpty()) R.string.draft_empty else R.string.draft_saved)

    /** Tor is taken as ready when its SOCKS port answers a SOCKS5 greeting. */
    private fun probeTor() = thread {
        // Any failure, such as a refused connection or the 5000 ms connect timeout, counts as not
        // ready.
        val ready = runCatching {
            Socket().use { socket ->
                socket.connect(InetSocketAddress("127.0.0.1", 9050), 5000)
                // This is the SOCKS5 greeting the doc comment refers to.
                socket.getOutputStream().write(byteArrayOf(5, 1, 0))
                // Only the first reply byte is checked; read returns -1 on a closed stream, which
                // gives false.
                socket.getInputStream().read() == 5
            }
        }.getOrDefault(false)
        runOnUiThread {
            torReady = ready
            binding.torStatus.setText(if (ready) R.string.tor_status_ready else R.string.tor_status_disconnected)
            binding.torStatus.setTextColor(getColor(if (ready) R.color.anon_green else R.color.anon_red))
        }
    }

    private fun submit() {
        // Required drafts are checked before Tor; in FIELDS only summary and detail are required.
        if (FIELDS.any { it.required && drafts.get(it.key).isBlank() }) return toast(R.string.warn_preflight)
        if (!torReady) return toast(R.string.error_tor_not_ready)
        // The dialog cannot be cancelled, so the user cannot dismiss it while the worker runs.
        val progress = MaterialAlertDialogBuilder(this)
            .setMessage(R.string.submitting_pow1).setCancelable(false).show()
        // step posts to the UI thread because the worker calls it.
        val step = { text: String -> runOnUiThread { progress.setMessage(text) } }
        // The file list is taken here on the UI thread, so files added after this point are not
        // sent.
        val files = attachments(this)
        thread {
            // An exception from any step ends the chain and lands in onFailure below.
            val result = runCatching {
                val client = GlobaLeaksClient(ONION)
                val cfg = client.fetchPublicConfig()
                val token = client.requestToken()
                val answer = client.solvePow(token)
                step(getString(R.string.submitting_session))
                val session = client.openSession(token, answer)
                // Files are uploaded in name order, and a rejected one throws from check, so the
                // report payload is never sent.
                files.forEach { file ->
                    step(getString(R.string.attachment_uploading, file.name))
                    // The MIME type is guessed from the extension, with octet-stream as the
                    // fallback.
                    val mime = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                    check(client.uploadAttachment(session, GlobaLeaksClient.Attachment(file, file.name, mime))) {
                        "attachment ${file.name} rejected"
                    }
                }
                step(getString(R.string.submitting_payload))
                val payload = SubmissionBuilder.build(drafts, cfg, GlobaLeaksClient.generateReceipt())
                // A second proof of work is solved for the session's token; the value submit
                // returns is the receipt shown below.
                client.submit(session, client.solvePow(session.token), payload)
            }
            runOnUiThread {
                progress.dismiss()
                result.onSuccess { receipt ->
                    MaterialAlertDialogBuilder(this).setTitle(R.string.receipt_title)
                        .setMessage(getString(R.string.receipt_body, receipt))
                        .setPositiveButton(android.R.string.ok, null).show()
                }.onFailure {
                    // The cause goes only to the log, and the user sees a generic toast.
                    Log.e("AnonWhistle", "submission failed", it)
                    toast(R.string.error_submission_failed)
                }
            }
        }
    }

    private fun ingest(uri: Uri) {
        try {
            // The name comes from the provider's display name, then the URI's last segment, and
            // finally "attachment".
            val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "attachment"
            // The whole file is read into memory; a null stream throws here and is caught below.
            val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            val clean = stripJpegMetadata(bytes)
            // File(name).name keeps only the last path part, so the file lands inside the
            // attachments directory. A file with the same name is overwritten.
            File(attachmentsDir(this), File(name).name).writeBytes(clean ?: bytes)
            // The toast appears only when the input was a JPEG.
            if (clean != null) toast(R.string.attachment_exif_stripped)
        } catch (e: Exception) {
            Log.w("AnonWhistle", "attachment not read", e)
            toast(R.string.attachment_ingest_failed)
        }
        // The list is redrawn after a failure as well.
        showAttachments()
    }

    /**
     * Rebuilds the whole list from the directory each time, so it always mirrors the files on
     * disk.
     */
    private fun showAttachments() {
        val files = attachments(this)
        binding.attachmentsHeader.visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
        binding.attachmentsList.removeAllViews()
        files.forEach { file ->
            val row = LinearLayout(this)
            // Width 0 with weight 1 lets the name take the space the remove button leaves, and -2
            // is WRAP_CONTENT for the height.
            row.addView(TextView(this).apply { text = file.name }, LinearLayout.LayoutParams(0, -2, 1f))
            row.addView(MaterialButton(this).apply {
                setText(R.string.attachment_remove)
                setOnClickListener {
                    // Deletes the file and then redraws the list from the directory.
                    file.delete()
                    showAttachments()
                }
            })
            binding.attachmentsList.addView(row)
        }
    }

    private fun startRecording() {
        // Capture starts on construction, before the dialog appears.
        val recorder = VoiceRecorder()
        val elapsed = TextView(this).apply {
            setPadding(64, 16, 64, 0)
            textSize = 28f
        }
        val started = SystemClock.elapsedRealtime()
        val tick = object : Runnable {
            override fun run() {
                // s counts whole seconds, so 75 s shows as 1 and 15.
                val s = (SystemClock.elapsedRealtime() - started) / 1000
                elapsed.text = getString(R.string.record_elapsed, s / 60, s % 60)
                // The tick reschedules itself every second until a button removes it.
                elapsed.postDelayed(this, 1000)
            }
        }
        // Running the tick once fills the label at once instead of after a second.
        tick.run()
        // The dialog cannot be cancelled, so only the two buttons end the capture, and both call
        // stop, which releases the microphone.
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.record_dialog_title).setMessage(R.string.record_dialog_subtitle)
            .setView(elapsed).setCancelable(false)
            .setPositiveButton(R.string.record_stop) { _, _ ->
                elapsed.removeCallbacks(tick)
                val voice = VoiceRecorder.distort(recorder.stop())
                // A random eight-character suffix keeps earlier recordings from being overwritten.
                VoiceRecorder.writeWav(File(attachmentsDir(this), "voice-${UUID.randomUUID().toString().take(8)}.wav"), voice)
                toast(R.string.attachment_voice_distorted)
                showAttachments()
            }
            .setNegativeButton(R.string.record_discard) { _, _ ->
                elapsed.removeCallbacks(tick)
                // The samples returned by stop are dropped.
                recorder.stop()
            }
            .show()
    }

    companion object {
        /** The GlobaLeaks server's onion address, reached through Tor. */
        const val ONION = "anonwhistle-reports.onion"

        /**
         * Each key is also the DraftStore key; only summary and detail pass required = true, and
         * submit checks those.
         */
        val FIELDS = listOf(
            QuestionnaireField("when", R.string.q_when_label, R.string.q_when_hint, multiLine = false),
            QuestionnaireField("where", R.string.q_where_label, R.string.q_where_hint, multiLine = false),
            QuestionnaireField("involvement", R.string.q_involvement_label, R.string.q_involvement_hint),
            QuestionnaireField("summary", R.string.q_summary_label, R.string.q_summary_hint, required = true),
            QuestionnaireField("detail", R.string.q_detail_label, R.string.q_detail_hint, required = true),
            QuestionnaireField("evidence_yn", R.string.q_evidence_yn_label, R.string.q_evidence_yn_hint,
                multiLine = false),
            QuestionnaireField("evidence_desc", R.string.q_evidence_desc_label, R.string.q_evidence_desc_hint),
            QuestionnaireField("reported_elsewhere", R.string.q_reported_elsewhere_yn_label,
                R.string.q_reported_elsewhere_yn_hint, multiLine = false),
            QuestionnaireField("reported_who", R.string.q_reported_elsewhere_who_label,
                R.string.q_reported_elsewhere_who_hint),
            QuestionnaireField("desired_outcome", R.string.q_desired_outcome_label, R.string.q_desired_outcome_hint),
            QuestionnaireField("other_outcome", R.string.q_other_outcome_label, R.string.q_other_outcome_hint),
        )
    }
}

/**
 * mkdirs runs on every call, so the directory exists again after panicWipe deletes it.
 */
fun attachmentsDir(context: Context) = File(context.filesDir, "attachments").apply { mkdirs() }

/**
 * A null listing becomes an empty list; sorting by name fixes the display and upload order.
 */
fun attachments(context: Context): List<File> = attachmentsDir(context).listFiles().orEmpty().sortedBy { it.name }

/** Deletes the drafts and every attachment. */
fun panicWipe(context: Context) {
    // clear commits synchronously, so the drafts are gone before the function returns.
    DraftStore(context).clear()
    attachmentsDir(context).deleteRecursively()
}

/** A JPEG without its APP1 to APP15 segments (EXIF, XMP and the like), or null when [data] is no JPEG. */
fun stripJpegMetadata(data: ByteArray): ByteArray? {
    // Anything shorter than 4 bytes, or without the JPEG start marker, is no JPEG.
    if (data.size < 4 || data[0] != 0xFF.toByte() || data[1] != 0xD8.toByte()) return null
    // The two-byte start marker is always kept.
    val out = ByteArrayOutputStream().apply { write(data, 0, 2) }
    var i = 2
    // Walks the segments while each one starts with 0xFF and its 4-byte header fits; anything else
    // ends the walk and is copied verbatim below.
    while (i + 4 <= data.size && data[i] == 0xFF.toByte()) {
        val marker = data[i + 1].toInt() and 0xFF
        // Start of scan is reached, and the compressed image data follows untouched.
        if (marker == 0xDA) break
        // The big-endian length covers the length bytes but not the marker: a length of 0x0010
        // (16) means the segment spans 18 bytes.
        val length = ((data[i + 2].toInt() and 0xFF) shl 8) or (data[i + 3].toInt() and 0xFF)
        // Only APP1 to APP15 are dropped; APP0 and every other segment is copied.
        if (marker !in 0xE1..0xEF) out.write(data, i, 2 + length)
        i += 2 + length
    }
    // Whatever is left from i onwards is copied unchanged.
    out.write(data, i, data.size - i)
    return out.toByteArray()
}

fun Activity.toast(text: Int) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

/**
 * action runs only on the positive button; the negative button just closes the dialog.
 */
fun Activity.confirm(title: Int, message: Int, cancel: Int, ok: Int, action: () -> Unit) {
    MaterialAlertDialogBuilder(this).setTitle(title).setMessage(message)
        .setNegativeButton(cancel, null).setPositiveButton(ok) { _, _ -> action() }.show()
}
