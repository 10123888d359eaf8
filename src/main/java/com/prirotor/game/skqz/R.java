package com.prirotor.game.skqz;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int launch=0x7f020001;
        public static final int loading1=0x7f020002;
        public static final int loadingbg1=0x7f020003;
        public static final int none=0x7f020004;
        public static final int notification=0x7f020005;
        public static final int pass=0x7f020006;
        public static final int patchbg=0x7f020007;
        public static final int progressbar_horizontal_1=0x7f020008;
        public static final int yhsdk_bottom_corner_no_top_line=0x7f020009;
        public static final int yhsdk_bottom_solid_border_e8e9ed=0x7f02000a;
        public static final int yhsdk_bottom_solid_border_fafbfc=0x7f02000b;
        public static final int yhsdk_corner_edtx=0x7f02000c;
        public static final int yhsdk_corner_not_submit_btn=0x7f02000d;
        public static final int yhsdk_corner_recommend=0x7f02000e;
        public static final int yhsdk_corner_submit_btn=0x7f02000f;
        public static final int yhsdk_corner_vcode=0x7f020010;
        public static final int yhsdk_corner_windows=0x7f020011;
        public static final int yhsdk_drop_list=0x7f020012;
        public static final int yhsdk_left_border=0x7f020013;
        public static final int yhsdk_left_corner=0x7f020014;
        public static final int yhsdk_left_radio_checked=0x7f020015;
        public static final int yhsdk_left_radio_uncheck=0x7f020016;
        public static final int yhsdk_middle_radio_checked=0x7f020017;
        public static final int yhsdk_middle_radio_uncheck=0x7f020018;
        public static final int yhsdk_notifi_logo=0x7f020019;
        public static final int yhsdk_right_radio_checked=0x7f02001a;
        public static final int yhsdk_right_radio_uncheck=0x7f02001b;
        public static final int yhsdk_top_bottom_solid_border=0x7f02001c;
        public static final int yhsdk_top_corner_no_bottom_line=0x7f02001d;
        public static final int cghx_media=0x7f02001e;
    }
    public static final class id {
        public static final int progressBar1=0x7f060004;
        public static final int relativeLayout=0x7f060000;
        public static final int test=0x7f060001;
        public static final int textView1=0x7f060005;
        public static final int tvwAtLeft=0x7f060003;
        public static final int tvwAtRight=0x7f060002;
    }
    public static final class layout {
        public static final int update=0x7f030000;
    }
    public static final class raw {
        public static final int androidpn = 0x7f040000;
        public static final int logo=0x7f040001;
    }
    public static final class string {
    	
    	//环境配置
        public static final int Env_Develop=0x7f050004;
        public static final int Env_Develop_password=0x7f050005;
		public static final int Env_DevelopShouCe=0x7f050006;
		public static final int Env_DevelopShouCe_password=0x7f050007;
        public static final int Env_For_Test=0x7f050008;
        public static final int Env_For_Test_password=0x7f050009;
        public static final int Env_Marketing=0x7f05000a;
        public static final int Env_Marketing_password=0x7f05000b;
        public static final int Env_ClientModel=0x7f05000c;
        public static final int Env_ClientModel_password=0x7f05000d;
        public static final int Env_Performance=0x7f05000e;
        public static final int Env_Performance_password=0x7f05000f;
        public static final int Env_DataLog=0x7f050010;
        public static final int Env_DataLog_password=0x7f050011;
        public static final int Env_BackupTest=0x7f050012;
        public static final int Env_BackupTest_password=0x7f050013;
        public static final int Env_ShouCe=0x7f050014;
        public static final int Env_ShouCe_password=0x7f050015;
        public static final int Env_Abroad=0x7f050016;
        public static final int Env_Abroad_password=0x7f050017;
        public static final int Env_MyTest=0x7f050018;
        public static final int Env_MyTest_password=0x7f050019;
        
        public static final int app_name=0x7f050000;
        public static final int download_text=0x7f050001;
        public static final int tvwAtLeft=0x7f050003;
        public static final int tvwAtRight=0x7f050002;
    }
}
