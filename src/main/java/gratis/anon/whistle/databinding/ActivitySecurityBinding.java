/*
 * Binds the security settings layout to typed references for a hint label, two Material switches
 * and a button. The static inflate methods inflate the layout and hand off to bind. bind finds
 * each required child by ID, throws a NullPointerException naming the first one absent, and
 * otherwise builds an instance holding final references plus the LinearLayout root.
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

import com.google.android.material.materialswitch.MaterialSwitch;

import gratis.anon.whistle.R;

/** View binding for activity_security.xml */
public final class ActivitySecurityBinding implements ViewBinding {
    /**
     * Exposed only through getRoot, which must return this same root the other fields live under.
     */
    private final LinearLayout rootView;
    public final TextView biometricHint;
    public final MaterialSwitch biometricSwitch;
    public final Button changePinBtn;
    public final MaterialSwitch enableLockSwitch;

    /**
     * Argument order is the alphabetical order of the ID names; the two MaterialSwitch parameters
     * share a type, so swapping them would compile silently.
     */
    private ActivitySecurityBinding(@NonNull LinearLayout rootView,
                                    @NonNull TextView biometricHint,
                                    @NonNull MaterialSwitch biometricSwitch,
                                    @NonNull Button changePinBtn,
                                    @NonNull MaterialSwitch enableLockSwitch) {
        this.rootView = rootView;
        this.biometricHint = biometricHint;
        this.biometricSwitch = biometricSwitch;
        this.changePinBtn = changePinBtn;
        this.enableLockSwitch = enableLockSwitch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySecurityBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySecurityBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // The inflater gets the parent only for layout params; attaching is done manually, and
        // attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_security, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySecurityBinding bind(@NonNull View rootView) {
        // Each lookup reuses id so the exception built by missing names the specific view that was
        // not found.
        int id = R.id.biometricHint;
        TextView biometricHint = ViewBindings.findChildViewById(rootView, id);
        if (biometricHint == null) {
            throw missing(rootView, id);
        }

        id = R.id.biometricSwitch;
        MaterialSwitch biometricSwitch = ViewBindings.findChildViewById(rootView, id);
        if (biometricSwitch == null) {
            throw missing(rootView, id);
        }

        id = R.id.changePinBtn;
        Button changePinBtn = ViewBindings.findChildViewById(rootView, id);
        if (changePinBtn == null) {
            throw missing(rootView, id);
        }

        id = R.id.enableLockSwitch;
        MaterialSwitch enableLockSwitch = ViewBindings.findChildViewById(rootView, id);
        if (enableLockSwitch == null) {
            throw missing(rootView, id);
        }

        // Throws ClassCastException if the root view is not a LinearLayout.
        return new ActivitySecurityBinding((LinearLayout) rootView, biometricHint,
                biometricSwitch, changePinBtn, enableLockSwitch);
    }

    @NonNull
    private static NullPointerException missing(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
