/*
 * Gives the lock screen layout typed access to its widgets. Either inflate overload inflates the
 * layout and passes the root to bind. bind looks up the five required children, throws a
 * NullPointerException naming the first one it cannot find, and otherwise stores them in public
 * final fields beside the LinearLayout root.
 */
package gratis.anon.whistle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gratis.anon.whistle.R;

/** View binding for activity_lock.xml */
public final class ActivityLockBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, as the ViewBinding interface requires.
     */
    private final LinearLayout rootView;
    public final TextView errorText;
    public final Button biometricBtn;
    public final Button unlockBtn;
    public final android.widget.EditText pinField;
    public final TextView panicWipeLink;

    /**
     * Parameters run in alphabetical order of the view ID names rather than field order, so the
     * call in bind must keep that order.
     */
    private ActivityLockBinding(@NonNull LinearLayout rootView,
                                @NonNull Button biometricBtn,
                                @NonNull TextView errorText,
                                @NonNull TextView panicWipeLink,
                                @NonNull android.widget.EditText pinField,
                                @NonNull Button unlockBtn) {
        this.rootView = rootView;
        this.biometricBtn = biometricBtn;
        this.errorText = errorText;
        this.panicWipeLink = panicWipeLink;
        this.pinField = pinField;
        this.unlockBtn = unlockBtn;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLockBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLockBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Passing parent with attach false lets the inflater build layout params from the parent
        // without adding the view yet; addView below does the attaching, so attachToParent true
        // with a null parent fails there.
        View root = inflater.inflate(R.layout.activity_lock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLockBinding bind(@NonNull View rootView) {
        // One id variable is reused for every lookup so the error names exactly the view that came
        // back null; lookups run in ID-name order, so only the first absent view in that order is
        // reported.
        int id = R.id.biometricBtn;
        Button biometricBtn = ViewBindings.findChildViewById(rootView, id);
        if (biometricBtn == null) {
            throw missing(rootView, id);
        }

        id = R.id.errorText;
        TextView errorText = ViewBindings.findChildViewById(rootView, id);
        if (errorText == null) {
            throw missing(rootView, id);
        }

        id = R.id.panicWipeLink;
        TextView panicWipeLink = ViewBindings.findChildViewById(rootView, id);
        if (panicWipeLink == null) {
            throw missing(rootView, id);
        }

        id = R.id.pinField;
        android.widget.EditText pinField = ViewBindings.findChildViewById(rootView, id);
        if (pinField == null) {
            throw missing(rootView, id);
        }

        id = R.id.unlockBtn;
        Button unlockBtn = ViewBindings.findChildViewById(rootView, id);
        if (unlockBtn == null) {
            throw missing(rootView, id);
        }

        // The cast throws ClassCastException if the view passed in is not a LinearLayout.
        return new ActivityLockBinding((LinearLayout) rootView, biometricBtn, errorText,
                panicWipeLink, pinField, unlockBtn);
    }

    @NonNull
    private static NullPointerException missing(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
