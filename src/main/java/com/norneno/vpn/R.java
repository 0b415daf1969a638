package com.norneno.vpn;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0d001f;
        public static int welcome_tagline = 0x7f0d0100;
        public static int welcome_offer = 0x7f0d00fe;
        public static int welcome_fallback = 0x7f0d00fa;
        public static int welcome_get = 0x7f0d00fb;
        public static int welcome_demand = 0x7f0d00f9;
        public static int welcome_have_account = 0x7f0d00fc;
        public static int welcome_privacy = 0x7f0d00ff;
        public static int welcome_terms = 0x7f0d0101;
        public static int welcome_network = 0x7f0d00fd;

        public static int back = 0x7f0d0020;
        public static int email = 0x7f0d0040;
        public static int email_placeholder = 0x7f0d0041;
        public static int password = 0x7f0d00c3;
        public static int password_min = 0x7f0d00c4;
        public static int password_placeholder = 0x7f0d00c5;
        public static int login_title = 0x7f0d007b;
        public static int login_subtitle = 0x7f0d007a;
        public static int login_loading = 0x7f0d0079;
        public static int login_action = 0x7f0d0078;
        public static int err_network = 0x7f0d0048;
        public static int err_credentials = 0x7f0d0043;
        public static int err_generic = 0x7f0d0047;
        public static int err_email = 0x7f0d0044;
        public static int err_password = 0x7f0d004c;
        public static int err_not_found = 0x7f0d004b;

        public static int tab_home = 0x7f0d00f2;
        public static int tab_locations = 0x7f0d00f3;
        public static int tab_account = 0x7f0d00f1;
        public static int state_loading = 0x7f0d00e9;
        public static int status_free = 0x7f0d00ed;
        public static int status_full = 0x7f0d00ee;
        public static int connect = 0x7f0d002d;
        public static int disconnect = 0x7f0d003e;
        public static int reconnect = 0x7f0d00d2;
        public static int connecting = 0x7f0d002e;
        public static int closing = 0x7f0d002c;
        public static int home_ready = 0x7f0d0063;
        public static int home_connecting = 0x7f0d0060;
        public static int home_closing = 0x7f0d005e;
        public static int home_connected = 0x7f0d005f;
        public static int home_choose_location = 0x7f0d005d;
        public static int home_blocked = 0x7f0d005c;
        public static int home_error = 0x7f0d0061;
        public static int home_manual = 0x7f0d0062;
        public static int stat_servers = 0x7f0d00e7;
        public static int stat_countries = 0x7f0d00e4;
        public static int stat_full = 0x7f0d00e5;
        public static int stat_load = 0x7f0d00e6;
        public static int home_auto_place = 0x7f0d005a;
        public static int home_auto_random = 0x7f0d005b;
        public static int home_auto_latency = 0x7f0d0058;
        public static int home_auto_latency_ms = 0x7f0d0059;
        public static int measuring = 0x7f0d00b6;

        public static int locations_title = 0x7f0d0076;
        public static int locations_kicker = 0x7f0d0073;
        public static int locations_title_empty = 0x7f0d0077;
        public static int locations_sub = 0x7f0d0074;
        public static int locations_sub_demand = 0x7f0d0075;
        public static int locations_auto = 0x7f0d0070;
        public static int locations_auto_sub = 0x7f0d0072;
        public static int locations_auto_random_sub = 0x7f0d0071;
        public static int mode_fastest = 0x7f0d00b7;
        public static int mode_random = 0x7f0d00b9;
        public static int capacity_ok = 0x7f0d0029;
        public static int full_now = 0x7f0d0056;
        public static int retry = 0x7f0d00de;
        public static int no_servers = 0x7f0d00bb;
        public static int server_one = 0x7f0d00e3;
        public static int server_many = 0x7f0d00e2;
        public static int mode_manual = 0x7f0d00b8;

        public static int account_kicker = 0x7f0d001c;
        public static int account_title = 0x7f0d001d;
        public static int label_email = 0x7f0d006c;
        public static int label_plan = 0x7f0d006d;
        public static int plan_free = 0x7f0d00c8;
        public static int plan_unlimited = 0x7f0d00c9;
        public static int demand = 0x7f0d0038;
        public static int label_devices = 0x7f0d006b;
        public static int plan_device_one = 0x7f0d00c6;
        public static int plan_devices = 0x7f0d00c7;
        public static int get_account = 0x7f0d0057;
        public static int export_data = 0x7f0d0052;
        public static int export_loading = 0x7f0d0053;
        public static int delete_account = 0x7f0d0034;
        public static int terms = 0x7f0d00f5;
        public static int privacy = 0x7f0d00ca;
        public static int privacy_policy = 0x7f0d00cb;
        public static int save_url = 0x7f0d00df;
        public static int language = 0x7f0d006e;
        public static int language_system = 0x7f0d006f;
        public static int control_plane_url = 0x7f0d002f;
        public static int debug_server = 0x7f0d0031;
        public static int debug_hint = 0x7f0d0030;
        public static int logout = 0x7f0d007c;

        public static int not_now = 0x7f0d00bc;
        public static int accept = 0x7f0d001b;
        public static int kill_overlay_title = 0x7f0d0068;
        public static int kill_overlay_body = 0x7f0d0067;
        public static int disclosure_title = 0x7f0d003d;
        public static int disclosure_p1 = 0x7f0d003a;
        public static int disclosure_p2 = 0x7f0d003b;
        public static int disclosure_p3 = 0x7f0d003c;
        public static int disclosure_law = 0x7f0d0039;
        public static int kill_switch = 0x7f0d0069;
        public static int kill_switch_sub = 0x7f0d006a;
        public static int kill_disable = 0x7f0d0066;

        public static int delete_confirm = 0x7f0d0036;
        public static int cancel = 0x7f0d0028;
        public static int delete_action = 0x7f0d0035;
        public static int delete_loading = 0x7f0d0037;
        public static int err_forbidden = 0x7f0d0046;
        public static int err_empty = 0x7f0d0045;

        public static int notification_channel = 0x7f0d00bf;
        public static int notification_channel_desc = 0x7f0d00c0;
        public static int notification_connected = 0x7f0d00c1;
        public static int notification_connecting = 0x7f0d00c2;
        public static int notification_blocked = 0x7f0d00be;

        public static int err_node = 0x7f0d004a;
        public static int err_tun = 0x7f0d004e;
        public static int err_wg_keys = 0x7f0d004f;
        public static int err_wg_on = 0x7f0d0050;
        public static int err_wg_profile = 0x7f0d0051;
        public static int err_no_iface = 0x7f0d0049;

        public static int register_kicker = 0x7f0d00da;
        public static int register_title = 0x7f0d00dd;
        public static int register_lead = 0x7f0d00db;
        public static int register_free = 0x7f0d00d8;
        public static int register_purpose = 0x7f0d00dc;
        public static int purpose_privacy = 0x7f0d00cd;
        public static int purpose_travel = 0x7f0d00ce;
        public static int purpose_work = 0x7f0d00cf;
        public static int purpose_other = 0x7f0d00cc;
        public static int register_country = 0x7f0d00d4;
        public static int err_terms = 0x7f0d004d;
        public static int err_conflict = 0x7f0d0042;
        public static int register_accept = 0x7f0d00d3;
        public static int register_have = 0x7f0d00d9;
        public static int register_fineprint = 0x7f0d00d7;
        public static int register_create = 0x7f0d00d5;
        public static int register_creating = 0x7f0d00d6;

        public static int unlimited = 0x7f0d00f8;
        public static int full_count = 0x7f0d0055;
        public static int free_count = 0x7f0d0054;
        public static int locations_bye = 0x7f0d0102;

    }

    public static final class style {
        private style() {}
        public static int Theme_NorneNo = 0x7f0e010f;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_logo = 0x7f07005e;
        public static int ic_launcher_foreground = 0x7f07005d;
        public static int ic_stat_norneno = 0x7f07005f;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
    }

    public static final class color {
        private color() {}
        public static int norneno_ink = 0x7f05004f;
        public static int norneno_cyan = 0x7f05004e;
        public static int norneno_blue = 0x7f05004d;
        public static int norneno_black = 0x7f05004c;
        public static int ic_launcher_background = 0x7f050035;
    }

    public static final class xml {
        private xml() {}
        public static int locales_config = 0x7f100002;
        public static int network_security_config = 0x7f100003;
        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
    }
}
