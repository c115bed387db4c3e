/*
 * Helpers for Robolectric tests that drive the app through its UI: they launch the manifest's
 * launcher activity, read the form's fields, press dialog buttons, search view trees and wait on
 * background work. The helpers idle the main looper so that posted callbacks run before
 * assertions.
 */
package gratis.anon.whistle

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the app as the launcher would: the launch intent resolved from the manifest. */
fun launch(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun formInputs(activity: Activity): List<EditText> {
    val form = activity.findViewById<ViewGroup>(R.id.form_container)!!
    // Only direct children of form_container are read, in layout order, so EditTexts nested deeper
    // are left out.
    return (0 until form.childCount).map { form.getChildAt(it) }.filterIsInstance<EditText>()
}

fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun clickDialog(button: Int) {
    latestDialog().getButton(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper until [done] holds, for work finished on other threads. */
fun idleUntil(seconds: Int = 60, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    // The done condition is tested before the time check, so a condition that already holds
    // returns at once. Otherwise the check fails once the limit passes, which is 60000 ms by
    // default.
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

fun <T : View> findView(view: View, type: Class<T>): T? =
    if (type.isInstance(view)) type.cast(view)
    else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findView(g.getChildAt(it), type) } }
