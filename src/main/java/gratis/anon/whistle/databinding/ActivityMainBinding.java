/*
 * Binds the main screen layout to typed references for its eleven widgets, which include buttons,
 * text views and two LinearLayout containers. inflate turns the layout into views and always
 * passes the root to bind. bind checks every required ID and fails on the first one it cannot
 * find, so a layout change that drops or renames an ID shows up at inflation rather than later as
 * a null field. Once built, the object is immutable: it holds only final references, and the root
 * is returned through getRoot.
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

/** View binding for activity_main.xml */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Private so outside code reaches the root only through getRoot, which keeps the ViewBinding
     * contract.
     */
    private final LinearLayout rootView;
    /**
     * Public final fields are set once in the constructor and point straight at views inside
     * rootView's tree, so they live as long as that tree.
     */
    public final LinearLayout formContainer;
    public final Button btnRecord;
    public final Button btnAttach;
    public final Button btnPanic;
    public final Button btnSubmit;
    public final TextView securityLink;
    public final TextView draftStatus;
    public final TextView bannerTitle;
    public final TextView attachmentsHeader;
    public final LinearLayout attachmentsList;
    public final TextView torStatus;

    /**
     * Arguments follow the alphabetical order of the layout ID names, not field order; because
     * many share a type, swapping two at the call in bind would compile yet wire the wrong views.
     */
    private ActivityMainBinding(@NonNull LinearLayout rootView,
                                @NonNull TextView attachmentsHeader,
                                @NonNull LinearLayout attachmentsList,
                                @NonNull TextView bannerTitle,
                                @NonNull Button btnAttach,
                                @NonNull Button btnPanic,
                                @NonNull Button btnRecord,
                                @NonNull Button btnSubmit,
                                @NonNull TextView draftStatus,
                                @NonNull LinearLayout formContainer,
                                @NonNull TextView securityLink,
                                @NonNull TextView torStatus) {
        this.rootView = rootView;
        this.attachmentsHeader = attachmentsHeader;
        this.attachmentsList = attachmentsList;
        this.bannerTitle = bannerTitle;
        this.btnAttach = btnAttach;
        this.btnPanic = btnPanic;
        this.btnRecord = btnRecord;
        this.btnSubmit = btnSubmit;
        this.draftStatus = draftStatus;
        this.formContainer = formContainer;
        this.securityLink = securityLink;
        this.torStatus = torStatus;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent means the root's layout params from XML are not applied until a
        // container adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // The parent is given only so the inflater can produce matching layout params; attach is
        // always false here, and the optional addView below needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // ViewBindings.findChildViewById searches under rootView's children, not the root itself;
        // id is reassigned before each search so missing reports the ID that failed.
        int id = R.id.attachments_header;
        TextView attachmentsHeader = ViewBindings.findChildViewById(rootView, id);
        if (attachmentsHeader == null) {
            throw missing(rootView, id);
        }

        id = R.id.attachments_list;
        LinearLayout attachmentsList = ViewBindings.findChildViewById(rootView, id);
        if (attachmentsList == null) {
            throw missing(rootView, id);
        }

        id = R.id.banner_title;
        TextView bannerTitle = ViewBindings.findChildViewById(rootView, id);
        if (bannerTitle == null) {
            throw missing(rootView, id);
        }

        id = R.id.btn_attach;
        Button btnAttach = ViewBindings.findChildViewById(rootView, id);
        if (btnAttach == null) {
            throw missing(rootView, id);
        }

        id = R.id.btn_panic;
        Button btnPanic = ViewBindings.findChildViewById(rootView, id);
        if (btnPanic == null) {
            throw missing(rootView, id);
        }

        id = R.id.btn_record;
        Button btnRecord = ViewBindings.findChildViewById(rootView, id);
        if (btnRecord == null) {
            throw missing(rootView, id);
        }

        id = R.id.btn_submit;
        Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
        if (btnSubmit == null) {
            throw missing(rootView, id);
        }

        id = R.id.draft_status;
        TextView draftStatus = ViewBindings.findChildViewById(rootView, id);
        if (draftStatus == null) {
            throw missing(rootView, id);
        }

        id = R.id.form_container;
        LinearLayout formContainer = ViewBindings.findChildViewById(rootView, id);
        if (formContainer == null) {
            throw missing(rootView, id);
        }

        id = R.id.security_link;
        TextView securityLink = ViewBindings.findChildViewById(rootView, id);
        if (securityLink == null) {
            throw missing(rootView, id);
        }

        id = R.id.tor_status;
        TextView torStatus = ViewBindings.findChildViewById(rootView, id);
        if (torStatus == null) {
            throw missing(rootView, id);
        }

        // The root must itself be a LinearLayout, or this cast throws ClassCastException after all
        // lookups have succeeded.
        return new ActivityMainBinding((LinearLayout) rootView, attachmentsHeader,
                attachmentsList, bannerTitle, btnAttach, btnPanic, btnRecord, btnSubmit,
                draftStatus, formContainer, securityLink, torStatus);
    }

    @NonNull
    private static NullPointerException missing(View rootView, int id) {
        String resourceName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
