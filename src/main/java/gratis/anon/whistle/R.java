package gratis.anon.whistle;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f100021;
        public static final int banner_title = 0x7f100029;
        public static final int banner_subtitle = 0x7f100028;
        public static final int q_when_label = 0x7f1000e3;
        public static final int q_when_hint = 0x7f1000e2;
        public static final int q_where_label = 0x7f1000e5;
        public static final int q_where_hint = 0x7f1000e4;
        public static final int q_involvement_label = 0x7f1000d9;
        public static final int q_involvement_hint = 0x7f1000d8;
        public static final int q_summary_label = 0x7f1000e1;
        public static final int q_summary_hint = 0x7f1000e0;
        public static final int q_detail_label = 0x7f1000d3;
        public static final int q_detail_hint = 0x7f1000d2;
        public static final int q_evidence_yn_label = 0x7f1000d7;
        public static final int q_evidence_yn_hint = 0x7f1000d6;
        public static final int q_evidence_desc_label = 0x7f1000d5;
        public static final int q_evidence_desc_hint = 0x7f1000d4;
        public static final int q_reported_elsewhere_yn_label = 0x7f1000df;
        public static final int q_reported_elsewhere_yn_hint = 0x7f1000de;
        public static final int q_reported_elsewhere_who_label = 0x7f1000dd;
        public static final int q_reported_elsewhere_who_hint = 0x7f1000dc;
        public static final int q_desired_outcome_label = 0x7f1000d1;
        public static final int q_desired_outcome_hint = 0x7f1000d0;
        public static final int q_other_outcome_label = 0x7f1000db;
        public static final int q_other_outcome_hint = 0x7f1000da;
        public static final int action_record = 0x7f10001d;
        public static final int action_save_draft = 0x7f10001e;
        public static final int action_submit = 0x7f10001f;
        public static final int action_attach = 0x7f10001b;
        public static final int action_panic = 0x7f10001c;
        public static final int attachment_remove = 0x7f100025;
        public static final int attachment_ingest_failed = 0x7f100024;
        public static final int attachment_exif_stripped = 0x7f100023;
        public static final int attachment_voice_distorted = 0x7f100027;
        public static final int attachment_uploading = 0x7f100026;
        public static final int tor_status_warming = 0x7f1000fd;
        public static final int tor_status_ready = 0x7f1000fc;
        public static final int tor_status_disconnected = 0x7f1000fb;
        public static final int security_link = 0x7f1000f4;
        public static final int security_biometric_available = 0x7f1000f2;
        public static final int security_biometric_unavailable = 0x7f1000f3;
        public static final int receipt_title = 0x7f1000e7;
        public static final int receipt_body = 0x7f1000e6;
        public static final int submitting_payload = 0x7f1000f8;
        public static final int submitting_pow1 = 0x7f1000f9;
        public static final int submitting_session = 0x7f1000fa;
        public static final int error_tor_not_ready = 0x7f10004a;
        public static final int error_submission_failed = 0x7f100049;
        public static final int record_dialog_title = 0x7f1000e9;
        public static final int record_dialog_subtitle = 0x7f1000e8;
        public static final int record_elapsed = 0x7f1000eb;
        public static final int record_stop = 0x7f1000ee;
        public static final int record_discard = 0x7f1000ea;
        public static final int record_permission_required = 0x7f1000ed;
        public static final int record_permission_denied = 0x7f1000ec;
        public static final int dialog_submit_title = 0x7f100046;
        public static final int dialog_submit_message = 0x7f100045;
        public static final int dialog_submit_cancel = 0x7f100043;
        public static final int dialog_submit_confirm = 0x7f100044;
        public static final int dialog_panic_title = 0x7f100042;
        public static final int dialog_panic_message = 0x7f100041;
        public static final int dialog_panic_cancel = 0x7f10003f;
        public static final int dialog_panic_confirm = 0x7f100040;
        public static final int draft_empty = 0x7f100047;
        public static final int draft_saved = 0x7f100048;
        public static final int lock_biometric_title = 0x7f100061;
        public static final int lock_biometric_subtitle = 0x7f100060;
        public static final int lock_error_incorrect = 0x7f100062;
        public static final int lock_panic_title = 0x7f100066;
        public static final int lock_panic_message = 0x7f100065;
        public static final int lock_panic_cancel = 0x7f100063;
        public static final int lock_panic_confirm = 0x7f100064;
        public static final int warn_preflight = 0x7f100105;

        private string() {
        }
    }

    public static final class color {
        public static final int anon_black = 0x7f06001d;
        public static final int anon_darker = 0x7f06001f;
        public static final int anon_dark = 0x7f06001e;
        public static final int anon_mid_dim = 0x7f060024;
        public static final int anon_mid = 0x7f060023;
        public static final int anon_dim = 0x7f060020;
        public static final int anon_light = 0x7f060022;
        public static final int anon_white = 0x7f060027;
        public static final int anon_green = 0x7f060021;
        public static final int anon_red_dim = 0x7f060026;
        public static final int anon_red = 0x7f060025;

        private color() {
        }
    }

    public static final class id {
        public static final int banner_title = 0x7f090059;
        public static final int form_container = 0x7f0900d7;
        public static final int btn_record = 0x7f09006a;
        public static final int btn_attach = 0x7f090068;
        public static final int btn_panic = 0x7f090069;
        public static final int btn_submit = 0x7f09006b;
        public static final int security_link = 0x7f090198;
        public static final int draft_status = 0x7f0900a8;
        public static final int attachments_header = 0x7f090053;
        public static final int attachments_list = 0x7f090054;
        public static final int tor_status = 0x7f0901e7;
        public static final int pinField = 0x7f090173;
        public static final int unlockBtn = 0x7f0901f7;
        public static final int biometricBtn = 0x7f09005f;
        public static final int errorText = 0x7f0900c0;
        public static final int panicWipeLink = 0x7f090167;
        public static final int biometricHint = 0x7f090060;
        public static final int biometricSwitch = 0x7f090061;
        public static final int changePinBtn = 0x7f090079;
        public static final int enableLockSwitch = 0x7f0900bb;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_lock = 0x7f0c001c;
        public static final int activity_main = 0x7f0c001d;
        public static final int activity_security = 0x7f0c001e;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0e0000;
        public static final int ic_launcher_round = 0x7f0e0001;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 0x7f080092;
        public static final int ic_launcher_foreground = 0x7f080093;

        private drawable() {
        }
    }

    public static final class style {
        public static final int Theme_AnonWhistle = 0x7f11020b;

        private style() {
        }
    }

    public static final class xml {
        public static final int data_extraction_rules = 0x7f130000;

        private xml() {
        }
    }
}
