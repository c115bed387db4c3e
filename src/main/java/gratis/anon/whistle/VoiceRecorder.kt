/*
 * Records mono 16-bit microphone audio at RATE on a worker thread from construction on. stop ends
 * the worker, releases the recorder and returns the samples. distort stretches them to lower the
 * pitch, and writeWav saves them as a WAV file at RATE.
 */
package gratis.anon.whistle

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

/** Captures mono 16-bit PCM from the microphone from construction until [stop]. */
class VoiceRecorder {
    private val pcm = ByteArrayOutputStream()
    @Volatile private var running = true
    /**
     * This size is in bytes; it is reused as the short count for buf and doubled for the
     * recorder's buffer.
     */
    private val size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
    private val record = AudioRecord(
        MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2,
    ).apply { startRecording() }
    /**
     * Only this thread writes pcm until running turns false.
     */
    private val worker = thread {
        val buf = ShortArray(size)
        while (running) {
            val n = record.read(buf, 0, buf.size)
            // Zero or negative results, which include error codes, are skipped and the loop reads
            // again.
            if (n <= 0) continue
            // Each short becomes two little-endian bytes.
            val bytes = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN)
            bytes.asShortBuffer().put(buf, 0, n)
            pcm.write(bytes.array())
        }
    }

    /** Ends the capture and returns the samples recorded. */
    fun stop(): ShortArray {
        running = false
        // Joining before reading pcm means no write can race the copy below.
        worker.join()
        record.stop()
        record.release()
        // Each sample takes two bytes, so the byte count halves.
        val samples = ShortArray(pcm.size() / 2)
        ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
        return samples
    }

    companion object {
        const val RATE = 16000

        /** Lowers the voice's pitch by resampling, so the speaker is harder to recognise. */
        fun distort(samples: ShortArray, factor: Double = 0.75): ShortArray =
            ShortArray(((samples.size - 1) / factor).toInt().coerceAtLeast(0)) { i ->
                val pos = i * factor
                // Linear interpolation: with factor 0.75, output 5 reads pos 3.75, which is 0.25
                // of sample 3 plus 0.75 of sample 4. The length (size - 1) / factor keeps j + 1 in
                // range; 1001 samples give 1333 outputs, the last at pos 999.0. Empty input gives
                // -1.33, which is raised to 0. The output is 1/factor times longer, so playing it
                // at RATE lowers the pitch by factor.
                val j = pos.toInt()
                val frac = pos - j
                (samples[j] * (1 - frac) + samples[j + 1] * frac).toInt().toShort()
            }

        /** Writes the samples as a mono 16-bit PCM WAV file. */
        fun writeWav(file: File, samples: ShortArray) {
            // The 44-byte header is followed by two bytes per sample.
            val wav = ByteBuffer.allocate(44 + samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            // The RIFF size is 36 plus the data bytes. The fmt chunk is 16 bytes: PCM format 1,
            // one channel, RATE, byte rate RATE * 2, block align 2 and 16 bits per sample.
            wav.put("RIFF".toByteArray()).putInt(36 + samples.size * 2).put("WAVEfmt ".toByteArray())
                .putInt(16).putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(samples.size * 2)
            // Each sample is written little-endian.
            samples.forEach { wav.putShort(it) }
            file.writeBytes(wav.array())
        }
    }
}
