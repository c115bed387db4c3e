/*
 * Tests the attach and record buttons end to end. A picked JPEG must lose only its exif segment,
 * keep its name, appear in the list and disappear when removed. A picked file that cannot be read
 * must leave no attachment. A fed 440 Hz tone must be saved as a WAV whose zero-crossing pitch
 * differs clearly from 440 Hz.
 */
package gratis.anon.whistle

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AttachTest {
    /**
     * Clicks attach, checks that an open-document request went out, and answers it with the given
     * URI.
     */
    private fun pick(main: Activity, uri: Uri) {
        main.findViewById<View>(R.id.btn_attach)!!.performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun pickedJpegIsKeptWithoutExifListedAndRemovable() {
        val main = launch()
        val head = byteArrayOf(-1, -40, -1, -32, 0, 6, 74, 70, 73, 70)
        val exif = byteArrayOf(-1, -31, 0, 10) + "Exif\u0000\u0000GP".toByteArray()
        val image = byteArrayOf(-1, -37, 0, 4, 1, 2, -1, -38, 0, 3, 0, 9, 8, 7, -1, -39)
        // The assertion below expects exactly head plus image, so only the exif part may be
        // dropped.
        val photo = File(main.cacheDir, "photo.jpg").apply { writeBytes(head + exif + image) }
        pick(main, Uri.fromFile(photo))

        val kept = attachments(main).single()
        assertEquals("photo.jpg", kept.name)
        assertArrayEquals(head + image, kept.readBytes())
        assertEquals(main.getString(R.string.attachment_exif_stripped), ShadowToast.getTextOfLatestToast())
        val list = main.findViewById<ViewGroup>(R.id.attachments_list)!!
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.attachments_header)!!.visibility)
        ((list.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        assertTrue(attachments(main).isEmpty())
        assertEquals(0, list.childCount)

        // The file was never written, so reading it fails and ingest takes its catch path.
        pick(main, Uri.fromFile(File(main.cacheDir, "missing.pdf")))
        assertEquals(main.getString(R.string.attachment_ingest_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(attachments(main).isEmpty())
    }

    @Test
    fun recordedToneIsKeptAsWavAtAnotherPitch() {
        val fed = AtomicInteger()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // After one second's worth of samples the source returns 0, which the recorder's
                // loop skips; the sleep keeps that loop from spinning hard.
                if (fed.get() >= 16000) return 0.also { Thread.sleep(5) }
                // The source feeds a 440 Hz sine with amplitude 8000, continuing from the samples
                // already fed.
                for (k in 0 until size) data[offset + k] = (8000 * sin(2 * PI * 440 * (fed.get() + k) / 16000)).toInt().toShort()
                return size.also { fed.addAndGet(it) }
            }
        })
        val main = launch()
        shadowOf(main.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        main.findViewById<View>(R.id.btn_record)!!.performClick()
        idleUntil { fed.get() >= 16000 }
        clickDialog(DialogInterface.BUTTON_POSITIVE)

        val wav = attachments(main).single()
        assertTrue(wav.name.endsWith(".wav"))
        val bytes = wav.readBytes()
        assertEquals("RIFF", String(bytes, 0, 4))
        // The low byte is masked and the signed high byte is shifted, which rebuilds each signed
        // 16-bit sample.
        val samples = (44 until bytes.size - 1 step 2).map { (bytes[it].toInt() and 0xFF) or (bytes[it + 1].toInt() shl 8) }
        val crossings = samples.zipWithNext().count { (a, b) -> (a < 0) != (b < 0) }
        // Half the crossings per second estimates the frequency; distort's 0.75 should give about
        // 330 Hz, far more than 40 from 440.
        val pitch = crossings / 2.0 / (samples.size / 16000.0)
        assertTrue("pitch $pitch", abs(pitch - 440) > 40)
    }
}
