/*
 * Tests the lock and the panic wipe. Turning the lock on must refuse an empty PIN and accept a
 * real one. Launching then must divert to LockActivity, which rejects a wrong PIN and opens
 * MainActivity on the right one. Biometric unlock must be disabled without the lock and switched
 * off along with it.
 */
package gratis.anon.whistle

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.materialswitch.MaterialSwitch
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockTest {
    /**
     * Opens SecurityActivity through the security link of a launched MainActivity.
     */
    private fun openSecurity(): SecurityActivity {
        val main = launch()
        main.findViewById<View>(R.id.security_link)!!.performClick()
        return Robolectric.buildActivity(SecurityActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * Types the PIN into the open dialog's field and presses OK.
     */
    private fun enterPin(pin: String) {
        findView(latestDialog().window!!.decorView, EditText::class.java)!!.setText(pin)
        clickDialog(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun panicWipeLeavesNoDraftAndNoAttachment() {
        val main = launch()
        // Index 3 is the summary field.
        formInputs(main)[3].setText("secret")
        File(attachmentsDir(main), "note.txt").writeText("x")
        main.findViewById<View>(R.id.btn_panic)!!.performClick()
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("", DraftStore(main).get("summary"))
        assertEquals("", formInputs(main)[3].text.toString())
        assertTrue(attachments(main).isEmpty())
    }

    @Test
    fun lockTurnedOnWithPinGuardsTheLauncherAndChecksThePin() {
        // The flag is process-wide, so it is reset in case another test unlocked the app.
        LockActivity.unlocked = false
        val security = openSecurity()
        val lockSwitch = security.findViewById<MaterialSwitch>(R.id.enableLockSwitch)!!
        lockSwitch.performClick()
        // An empty PIN saves nothing, so the lock stays off.
        enterPin("")
        assertFalse(lockSwitch.isChecked)
        lockSwitch.performClick()
        enterPin("2468")
        assertTrue(lockSwitch.isChecked)

        val started = launch()
        // With the lock on and the app locked, MainActivity finishes itself.
        assertTrue(started.isFinishing)
        val lock = Robolectric.buildActivity(LockActivity::class.java, shadowOf(started).nextStartedActivity).setup().get()
        val pin = lock.findViewById<EditText>(R.id.pinField)!!
        pin.setText("1357")
        lock.findViewById<View>(R.id.unlockBtn)!!.performClick()
        assertEquals(lock.getString(R.string.lock_error_incorrect), lock.findViewById<TextView>(R.id.errorText)!!.text.toString())
        // A wrong PIN also empties the field.
        assertEquals("", pin.text.toString())
        assertFalse(lock.isFinishing)
        pin.setText("2468")
        lock.findViewById<View>(R.id.unlockBtn)!!.performClick()
        assertTrue(lock.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(lock).nextStartedActivity.component!!.className)
    }

    @Test
    fun biometricUnlockNeedsTheLockAndGoesOffWithIt() {
        val security = openSecurity()
        val lockSwitch = security.findViewById<MaterialSwitch>(R.id.enableLockSwitch)!!
        val biometric = security.findViewById<MaterialSwitch>(R.id.biometricSwitch)!!
        // The biometric switch stays disabled while the lock is off.
        assertFalse(biometric.isEnabled)
        lockSwitch.performClick()
        enterPin("2468")
        biometric.performClick()
        assertTrue(LockSettings(security).biometric)
        // Turning the lock off must clear biometric unlock as well.
        lockSwitch.performClick()
        assertFalse(LockSettings(security).biometric)
        assertFalse(biometric.isChecked)
    }
}
