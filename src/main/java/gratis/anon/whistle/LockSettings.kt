/*
 * Stores the lock state in the lock preferences. setPin saves a fresh random salt and its
 * PBKDF2-SHA256 hash in one edit. checkPin rehashes the candidate with the stored salt and
 * compares the two byte arrays in full.
 */
package gratis.anon.whistle

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/** The app lock's settings, kept in private preferences: on or off, a salted PIN hash, biometric unlock. */
class LockSettings(context: Context) {
    private val prefs = context.getSharedPreferences("lock", Context.MODE_PRIVATE)

    var enabled: Boolean
        get() = prefs.getBoolean("enabled", false)
        set(value) = prefs.edit().putBoolean("enabled", value).apply()

    var biometric: Boolean
        get() = prefs.getBoolean("biometric", false)
        set(value) = prefs.edit().putBoolean("biometric", value).apply()

    /**
     * This is true once any PIN has been set, and nothing here removes it.
     */
    val hasPin: Boolean get() = prefs.contains("pin_hash")

    fun setPin(pin: String) {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        prefs.edit()
            .putString("pin_salt", Base64.encodeToString(salt, Base64.NO_WRAP))
            .putString("pin_hash", Base64.encodeToString(hash(pin, salt), Base64.NO_WRAP))
            .apply()
    }

    fun checkPin(pin: String): Boolean {
        // Without a saved salt, no PIN matches.
        val salt = prefs.getString("pin_salt", null) ?: return false
        val stored = Base64.decode(prefs.getString("pin_hash", ""), Base64.NO_WRAP)
        return MessageDigest.isEqual(hash(pin, Base64.decode(salt, Base64.NO_WRAP)), stored)
    }

    /**
     * The hash uses 10,000 iterations and a 256-bit key, so it is 32 bytes long.
     */
    private fun hash(pin: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(pin.toCharArray(), salt, 10_000, 256)).encoded
}
