/*
 * Tests sending over Tor to a local server reached through the tor listener, which is built on the
 * server's address. A full send must show a 16-digit receipt and deliver the answers under their
 * field ids. A blank required field must stop the send. Separate tests drive GlobaLeaksClient and
 * SubmissionBuilder directly for the proof-of-work refusal, the config parsing and the answer
 * mapping.
 */
package gratis.anon.whistle

import android.content.DialogInterface
import android.widget.TextView
import gratis.anon.whistle.stubs.GlobaLeaksStandIn
import gratis.anon.whistle.stubs.TorStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SendTest {
    /**
     * Collects every submission it receives, which the tests read back.
     */
    private val server = GlobaLeaksStandIn()
    private val tor = TorStandIn(server.address)
    /**
     * This client talks to the same server the app uses, for the tests that skip the UI.
     */
    private val client = GlobaLeaksClient(MainActivity.ONION)

    @After
    fun stop() {
        // Both listeners are closed after each test.
        tor.close()
        server.close()
    }

    /**
     * Waits until probeTor has marked Tor as ready, since submit refuses to send before then.
     */
    private fun launchReady() = launch().also { main ->
        val status = main.findViewById<TextView>(R.id.tor_status)!!
        idleUntil { status.text.toString() == main.getString(R.string.tor_status_ready) }
    }

    @Test
    fun sendsTheReportOverTorAndShowsTheReceipt() {
        val main = launchReady()
        val inputs = formInputs(main)
        inputs[3].setText("Invoices falsified")
        inputs[4].setText("The director signs invoices for work never done.")
        main.findViewById<TextView>(R.id.btn_submit)!!.performClick()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        // The receipt is expected as a 16-digit number in the dialog message.
        val receipt = Regex("\\b\\d{16}\\b")
        idleUntil { latestDialog().findViewById<TextView>(android.R.id.message)?.text?.contains(receipt) == true }
        // Exactly one submission must arrive, with the summary and detail texts under their field
        // ids.
        val answers = server.submissions.single().getJSONObject("answers")
        assertEquals("Invoices falsified", answers.getJSONArray("f-summary").getJSONObject(0).getString("value"))
        assertEquals(inputs[4].text.toString(), answers.getJSONArray("f-detail").getJSONObject(0).getString("value"))
    }

    @Test
    fun emptyRequiredFieldStopsTheSend() {
        val main = launchReady()
        // Only the summary is filled, so the detail, which is also required, is blank.
        formInputs(main)[3].setText("Only the summary")
        main.findViewById<TextView>(R.id.btn_submit)!!.performClick()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(main.getString(R.string.warn_preflight), ShadowToast.getTextOfLatestToast())
        // The pause gives a wrongly started send time to reach the server before the check.
        Thread.sleep(300)
        assertTrue(server.submissions.isEmpty())
    }

    @Test
    fun wrongProofOfWorkIsRefusedWithTheServersCode() {
        val token = client.requestToken()
        val solution = client.solvePow(token)
        // This picks the first of "1" to "300" that differs from the real solution.
        val wrong = (1..300).map(Int::toString).first { it != solution }
        val e = runCatching { client.openSession(token, wrong) }.exceptionOrNull()!!
        // The failure message must carry the server's 401 code.
        assertTrue(e.message, e.message!!.contains("401"))
    }

    @Test
    fun publicConfigReadsOnlyTheContextsQuestionnaire() {
        val cfg = client.fetchPublicConfig()
        assertEquals("f-summary", cfg.labelToFieldId["Please summarize your report in a few words."])
        // A label from outside the context's questionnaire must not be read.
        assertFalse(cfg.labelToFieldId.containsKey("Anything else?"))
        assertEquals(listOf("rcv-1", "rcv-2"), cfg.receiverIds)
    }

    @Test
    fun builderFallsBackOnLabelPrefixAndPicksTheNamedOption() {
        val drafts = DraftStore(RuntimeEnvironment.getApplication())
        drafts.set("summary", "Bribes")
        drafts.set("evidence_yn", "no, not yet")
        drafts.set("reported_elsewhere", "maybe")
        // The summary label carries extra text after the expected wording, and the two yes/no
        // fields offer only Yes and No options.
        val cfg = GlobaLeaksClient.PublicConfig("c", listOf("r"),
            mapOf("Please summarize your report in a few words (short)" to "s",
                "Do you have evidence to support your report?" to "e",
                "Have you reported the facts to other organizations and/or individuals?" to "o"),
            mapOf("e" to listOf("e-yes" to "Yes", "e-no" to "No"), "o" to listOf("o-yes" to "Yes", "o-no" to "No")))
        val answers = SubmissionBuilder.build(drafts, cfg, "1").getJSONObject("answers")
        assertEquals("Bribes", answers.getJSONArray("s").getJSONObject(0).getString("value"))
        // "no, not yet" must map to the No option and "maybe" to the Yes option.
        assertEquals("e-no", answers.getJSONArray("e").getJSONObject(0).getString("value"))
        assertEquals("o-yes", answers.getJSONArray("o").getJSONObject(0).getString("value"))
    }
}
