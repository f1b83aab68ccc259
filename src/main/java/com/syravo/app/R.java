package com.syravo.app;

/**
 * R (الموارد) — الفهرس الذي يربط أسماء الأشياء بكياناتها الحقيقية:
 *  • الصور الجاهزة (drawable)
 *  • الأيقونات (mipmap)
 *  • العناصر داخل الصفحات (id)
 *  • الألوان (color)
 */
public final class R {

    private R() { /* منع الإنشاء */ }

    public static final class drawable {
        private drawable() {}
        public static int bg_night           = 2131165306;
        public static int bg_note            = 2131165307;
        public static int bg_pill            = 2131165308;
        public static int ic_back            = 2131165323;
        public static int ic_stat_azkar      = 2131165343; // أيقونة الإشعار
        public static int ic_launcher_background = 2131165333;
        public static int ic_launcher_foreground = 2131165334;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher  = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class color {
        private color() {}

        public static int purple_primary   = 2131034877;
        public static int purple_container = 2131034876;
        public static int amber            = 2131034139;
        public static int text_main        = 2131034892;
        public static int text_muted       = 2131034893;
        public static int night            = 2131034862;

        public static int night_surface    = 2131034864;
        public static int night_card       = 2131034863;
        public static int on_primary_dark  = 2131034867;
        public static int sunset_orange    = 2131034884;
        public static int sunset_pink      = 2131034885;
    }

    public static final class string {
        private string() {}
        public static int app_name            = 2131689500;
        public static int tagline             = 2131689672;
        public static int interval_label      = 2131689545;
        public static int status_off          = 2131689669;
        public static int start               = 2131689667;
        public static int stop                = 2131689671;
        public static int preview_hint        = 2131689660;
        public static int exact_button        = 2131689538;
        public static int battery_button      = 2131689503;
        public static int daily_button        = 2131689531;
        public static int need_notif_permission = 2131689654;
        public static int status_on           = 2131689670;
        public static int interval_changed    = 2131689544;

        public static int minutes_suffix      = 2131689590;
        public static int custom_minutes_hint = 2131689530;
        public static int invalid_minutes     = 2131689546;
        public static int channel_name        = 2131689519;
        public static int channel_desc        = 2131689518;
        public static int cant_open_settings  = 2131689517;
        public static int count_done          = 2131689529;
        public static int chip_10             = 2131689523;
        public static int chip_15             = 2131689525;
        public static int chip_30             = 2131689526;
        public static int chip_60             = 2131689527;
        public static int chip_120            = 2131689524;

        public static int daily_title         = 2131689534;
        public static int morning             = 2131689591;
        public static int evening             = 2131689537;
        public static int label_grade         = 2131689549;
        public static int label_source        = 2131689550;
        public static int label_sunnah        = 2131689551;
        public static int label_fadl          = 2131689548;
        public static int daily_progress      = 2131689533;
        public static int daily_method        = 2131689532;
        public static int back                = 2131689502;
        public static int tap_to_count        = 2131689673;
    }

    public static final class id {
        private id() {}
        public static int container       = 2131230843;
        public static int toggle          = 2131231157;
        public static int tvStatus        = 2131231178;
        public static int chipGroup       = 2131230833;
        public static int chip10          = 2131230828;
        public static int chip15          = 2131230830;
        public static int chip30          = 2131230831;
        public static int chip60          = 2131230832;
        public static int chip120         = 2131230829;
        public static int etMinutes       = 2131230892;
        public static int btnDaily        = 2131230811;
        public static int btnBattery      = 2131230809;
        public static int btnExact        = 2131230813;
        public static int btnMorning      = 2131230814;
        public static int btnEvening      = 2131230812;
        public static int btnBack         = 2131230808;
        public static int cardDhikr       = 2131230818;
        public static int btnCount        = 2131230810;
        public static int btnToggle       = 2131230815;
        public static int tvProgress      = 2131231176;
        public static int tvDhikr         = 2131231172;
        public static int tvGrade         = 2131231173;
        public static int tvMeaning       = 2131231174;
        public static int tvVirtueLabel   = 2131231182;
        public static int tvVirtue        = 2131231181;
        public static int tvSource        = 2131231177;
        public static int tvNote          = 2131231175;
        public static int tvTitle         = 2131231180;
        public static int tvText          = 2131231179;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main    = 2131427357;
        public static int activity_daily   = 2131427356;
        public static int item_daily       = 2131427376;
    }

    public static final class style {
        private style() {}
        public static int Theme_Syravo = 2131755559;
    }
}
