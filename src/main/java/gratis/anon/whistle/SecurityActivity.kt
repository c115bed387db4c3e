/*
 * Edits LockSettings through two switches and a PIN dialog. Each listener writes the setting and
 * then calls show, which redraws every control from the stored values. Turning the lock on without
 * a PIN first asks for one, and the lock is enabled only if a non-empty PIN is saved. Biometric
 * unlock can be switched on only while the lock is on and the device supports it.
 */
package gratis.anon.whistle

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import gratis.anon.whistle.databinding.ActivitySecurityBinding

/** Lock on or off, the PIN, and biometric unlock. */
class SecurityActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySecurityBinding
    private lateinit var lock: LockSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySecurityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        lock = LockSettings(this)
        // show sets isChecked, which fires this listener again; when the value already matches the
        // stored state, the listener does nothing.
        binding.enableLockSwitch.setOnCheckedChangeListener { _, on ->
            if (on == lock.enabled) return@setOnCheckedChangeListener
            if (!on) {
                lock.enabled = false
                // Turning the lock off also turns biometric unlock off.
                lock.biometric = false
            } else if (lock.hasPin) {
                lock.enabled = true
            } else {
                // The lock is enabled only after a non-empty PIN is saved.
                askPin { lock.enabled = true }
            }
            // This puts the switch back to the stored state, so it shows off while the PIN dialog
            // is open.
            show()
        }
        // Changing the PIN does not touch the enabled state.
        binding.changePinBtn.setOnClickListener { askPin {} }
        binding.biometricSwitch.setOnCheckedChangeListener { _, on ->
            lock.biometric = on
            show()
        }
        show()
    }

    private fun show() {
        // BIOMETRIC_WEAK must report success for the biometric switch to be offered.
        val canBiometric = BiometricManager.from(this)
            .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
        binding.enableLockSwitch.isChecked = lock.enabled
        binding.biometricSwitch.isChecked = lock.biometric
        binding.biometricSwitch.isEnabled = lock.enabled && canBiometric
        binding.biometricHint.setText(
            if (lock.enabled && canBiometric) R.string.security_biometric_available
            else R.string.security_biometric_unavailable
        )
    }

    /** Asks for a new PIN; an empty one is refused. */
    private fun askPin(then: () -> Unit) {
        val field = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }
        // The dialog title reuses the change-PIN button's text.
        MaterialAlertDialogBuilder(this).setTitle(binding.changePinBtn.text).setView(field)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val pin = field.text.toString()
                // An empty entry saves nothing and skips then.
                if (pin.isNotEmpty()) {
                    lock.setPin(pin)
                    then()
                }
            }
            .setOnDismissListener { show() }
            .show()
    }
}
