/*
 * Checks that the form shows eleven labelled inputs and that typed text survives a finish and
 * relaunch, because every field is saved to DraftStore.
 */
package gratis.anon.whistle

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormTest {
    @Test
    fun formShowsElevenLabelledInputsAndKeepsTypedTextAcrossRestart() {
        val first = launch()
        val inputs = formInputs(first)
        // There is one input per FIELDS entry.
        assertEquals(11, inputs.size)
        val form = first.findViewById<android.view.ViewGroup>(R.id.form_container)!!
        // The container's first child is the first field's label.
        assertEquals(first.getString(R.string.q_when_label), (form.getChildAt(0) as TextView).text.toString())
        assertEquals(first.getString(R.string.q_when_hint), inputs[0].hint.toString())
        inputs[0].setText("Last spring")
        // Index 4 is the detail field.
        inputs[4].setText("The director falsified invoices.")
        assertEquals(first.getString(R.string.draft_saved), first.findViewById<TextView>(R.id.draft_status)!!.text.toString())
        first.finish()

        // The new activity reads the same drafts preferences, so field 1, never typed, stays
        // empty.
        val again = formInputs(launch())
        assertEquals("Last spring", again[0].text.toString())
        assertEquals("The director falsified invoices.", again[4].text.toString())
        assertEquals("", again[1].text.toString())
    }
}
