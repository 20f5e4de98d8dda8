package org.zenbedex.app;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int __node_modules_exporouter_assets_arrow_down = 2131230760;
        public static int __node_modules_exporouter_assets_arrow_right = 2131230761;
        public static int __node_modules_exporouter_assets_checkmark = 2131230762;
        public static int __node_modules_exporouter_assets_error = 2131230763;
        public static int __node_modules_exporouter_assets_file = 2131230764;
        public static int __node_modules_exporouter_assets_forward = 2131230765;
        public static int __node_modules_exporouter_assets_pkg = 2131230766;
        public static int __node_modules_exporouter_assets_reactnavigation_elements_backicon = 2131230767;
        public static int __node_modules_exporouter_assets_reactnavigation_elements_backiconmask = 2131230768;
        public static int __node_modules_exporouter_assets_reactnavigation_elements_clearicon = 2131230769;
        public static int __node_modules_exporouter_assets_reactnavigation_elements_closeicon = 2131230770;
        public static int __node_modules_exporouter_assets_reactnavigation_elements_searchicon = 2131230771;
        public static int __node_modules_exporouter_assets_sitemap = 2131230772;
        public static int __node_modules_exporouter_assets_unmatched = 2131230773;
        public static int assets_brand_holyhandsmark = 2131230853;
        public static int assets_brandmark = 2131230854;
        public static int ic_launcher_background = 2131230992;
        public static int rn_edit_text_material = 2131231160;
        public static int splashscreen_logo = 2131231168;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {
        }
    }

    public static final class color {
        public static int colorPrimary = 2131099698;
        public static int iconBackground = 2131099770;
        public static int splashscreen_background = 2131100613;

        private color() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132017165;
        public static int Theme_App_SplashScreen = 2132017807;

        private style() {
        }
    }

    public static final class raw {
        public static int __node_modules_expogooglefonts_fraunces_100thin_fraunces_100thin = 2131886080;
        public static int __node_modules_expogooglefonts_fraunces_100thin_italic_fraunces_100thin_italic = 2131886081;
        public static int __node_modules_expogooglefonts_fraunces_200extralight_fraunces_200extralight = 2131886082;
        public static int __node_modules_expogooglefonts_fraunces_200extralight_italic_fraunces_200extralight_italic = 2131886083;
        public static int __node_modules_expogooglefonts_fraunces_300light_fraunces_300light = 2131886084;
        public static int __node_modules_expogooglefonts_fraunces_300light_italic_fraunces_300light_italic = 2131886085;
        public static int __node_modules_expogooglefonts_fraunces_400regular_fraunces_400regular = 2131886086;
        public static int __node_modules_expogooglefonts_fraunces_400regular_italic_fraunces_400regular_italic = 2131886087;
        public static int __node_modules_expogooglefonts_fraunces_500medium_fraunces_500medium = 2131886088;
        public static int __node_modules_expogooglefonts_fraunces_500medium_italic_fraunces_500medium_italic = 2131886089;
        public static int __node_modules_expogooglefonts_fraunces_600semibold_fraunces_600semibold = 2131886090;
        public static int __node_modules_expogooglefonts_fraunces_600semibold_italic_fraunces_600semibold_italic = 2131886091;
        public static int __node_modules_expogooglefonts_fraunces_700bold_fraunces_700bold = 2131886092;
        public static int __node_modules_expogooglefonts_fraunces_700bold_italic_fraunces_700bold_italic = 2131886093;
        public static int __node_modules_expogooglefonts_fraunces_800extrabold_fraunces_800extrabold = 2131886094;
        public static int __node_modules_expogooglefonts_fraunces_800extrabold_italic_fraunces_800extrabold_italic = 2131886095;
        public static int __node_modules_expogooglefonts_fraunces_900black_fraunces_900black = 2131886096;
        public static int __node_modules_expogooglefonts_fraunces_900black_italic_fraunces_900black_italic = 2131886097;
        public static int __node_modules_expogooglefonts_materialsymbols_400regular_materialsymbols_400regular = 2131886098;
        public static int assets_fonts_nunito_400regular = 2131886099;
        public static int assets_fonts_nunito_500medium = 2131886100;
        public static int assets_fonts_nunito_600semibold = 2131886101;
        public static int assets_fonts_nunito_700bold = 2131886102;
        public static int assets_fonts_nunito_800extrabold = 2131886103;
        public static int assets_fonts_nunito_900black = 2131886104;
        public static int keep = 2131886106;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131951647;
        public static int expo_splash_screen_resize_mode = 2131951802;
        public static int react_native_dev_server_ip = 2131952035;

        private string() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131427402;

        private integer() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132148233;

        private xml() {
        }
    }
}
