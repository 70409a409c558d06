package com.example;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int black=0x7f030002;
        public static int brand_aviso=0x7f030003;
        public static int brand_branco=0x7f030004;
        public static int brand_fundo=0x7f030005;
        public static int brand_rosa=0x7f030006;
        public static int brand_roxo=0x7f030007;
        public static int brand_sucesso=0x7f030008;
        public static int purple_200=0x7f030016;
        public static int purple_500=0x7f030017;
        public static int purple_700=0x7f030018;
        public static int teal_200=0x7f03001a;
        public static int teal_700=0x7f03001b;
        public static int white=0x7f03001e;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_favorite=0x7f05005a;
        public static int ic_launcher_background=0x7f05005b;
        public static int ic_launcher_foreground=0x7f05005c;
        public static int ic_logo=0x7f05005d;
        public static int ic_logo_app=0x7f05005e;
        public static int ic_music_app=0x7f05005f;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher=0x7f0a0000;
        public static int ic_launcher_round=0x7f0a0001;
    }
    public static final class string {
        private string() {}
        public static int app_name=0x7f0c0001;
        public static int referral_empty_state=0x7f0c0099;
        public static int referral_notice=0x7f0c009a;
        public static int referral_share_now=0x7f0c009b;
        public static int referral_subtitle=0x7f0c009c;
        public static int referral_title=0x7f0c009d;
    }
    public static final class style {
        private style() {}
        public static int Theme_MyApplication=0x7f0d002f;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules=0x7f0f0000;
        public static int data_extraction_rules=0x7f0f0001;
        public static int file_paths=0x7f0f0002;
    }
}
