/*
 * Gates the app behind the PIN or biometrics. Either success runs unlock, which sets the
 * process-wide unlocked flag that MainActivity checks, then starts MainActivity and closes this
 * screen. The panic link wipes drafts and attachments without unlocking.
 */
package gratis.anon.whistle

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import gratis.anon.whistle.databinding.ActivityLockBinding

/** Shown at start while the lock is on: PIN or biometric unlock, and the panic wipe. */
class LockActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLockBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val lock = LockSettings(this)
        binding.unlockBtn.setOnClickListener {
            if (lock.checkPin(binding.pinField.text.toString())) {
                unlock()
            } else {
                // A wrong PIN shows the error and clears the field, so the user stays on this
                // screen.
                binding.errorText.setText(R.string.lock_error_incorrect)
                binding.pinField.text.clear()
            }
        }
        val prompt = BiometricPrompt(this, ContextCompat.getMainExecutor(this),
            object : BiometricPrompt.AuthenticationCallback() {
                // Only success is handled, so failed or cancelled attempts leave the lock screen
                // as it is.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = unlock()
            })
        // The button shows only when biometric unlock was switched on in SecurityActivity.
        binding.biometricBtn.visibility = if (lock.biometric) View.VISIBLE else View.GONE
        binding.biometricBtn.setOnClickListener {
            prompt.authenticate(BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.lock_biometric_title))
                .setSubtitle(getString(R.string.lock_biometric_subtitle))
                .setNegativeButtonText(getString(android.R.string.cancel))
                .build())
        }
        binding.panicWipeLink.setOnClickListener {
            confirm(R.string.lock_panic_title, R.string.lock_panic_message,
                R.string.lock_panic_cancel, R.string.lock_panic_confirm) { panicWipe(this) }
        }
    }

    private fun unlock() {
        // The flag is set before MainActivity starts, because its onCreate sends the user back
        // here while the flag is false.
        unlocked = true
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {
        /** Set once the PIN or biometrics unlocked the app in this process. */
        @Volatile var unlocked = false
    }
}
