package com.oblenix.sbus.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int alpha=0x7f010000;
        public static final int push_leftout=0x7f010001;
        public static final int push_rightin=0x7f010002;
        public static final int rotate=0x7f010003;
        public static final int scale=0x7f010004;
        public static final int tran=0x7f010005;
    }
    public static final class color {
        public static final int blue=0x7f020000;
        public static final int focused=0x7f020001;
        public static final int pressed=0x7f020002;
        public static final int selected=0x7f020003;
        public static final int unfocused=0x7f020004;
        public static final int white=0x7f020005;
    }
    public static final class dimen {
        public static final int memberinfo=0x7f030000;
        public static final int temp_textsize=0x7f030001;
        public static final int timebg_textsize=0x7f030002;
        public static final int weatherAnddate_textsize=0x7f030003;
    }
    public static final class drawable {
        public static final int bir=0x7f040000;
        public static final int card_bj=0x7f040001;
        public static final int head=0x7f040002;
        public static final int ic_launcher=0x7f040003;
        public static final int line=0x7f040004;
        public static final int line_press=0x7f040005;
        public static final int line_selector=0x7f040006;
        public static final int list_item_color_bg=0x7f040007;
        public static final int location_over=0x7f040008;
        public static final int location_over_press=0x7f040009;
        public static final int logo=0x7f04000a;
        public static final int lose_card=0x7f04000b;
        public static final int msg=0x7f04000c;
        public static final int myset=0x7f04000d;
        public static final int myset_press=0x7f04000e;
        public static final int network=0x7f04000f;
        public static final int network_press=0x7f040010;
        public static final int network_selector=0x7f040011;
        public static final int no_accept=0x7f040012;
        public static final int over_line=0x7f040013;
        public static final int phone=0x7f040014;
        public static final int popup_bg=0x7f040015;
        public static final int set_selector=0x7f040016;
        public static final int stand=0x7f040017;
        public static final int update=0x7f040018;
        public static final int update_press=0x7f040019;
        public static final int update_selector=0x7f04001a;
        public static final int upload=0x7f04001b;
        public static final int upload_press=0x7f04001c;
        public static final int upload_selector=0x7f04001d;
        public static final int wel_bj=0x7f04001e;
    }
    public static final class id {
        public static final int ChildheadPic=0x7f050000;
        public static final int FheadPic=0x7f050001;
        public static final int Fname=0x7f050002;
        public static final int ReadCardView=0x7f050003;
        public static final int Tdepart=0x7f050004;
        public static final int TheadPic=0x7f050005;
        public static final int Tname=0x7f050006;
        public static final int back_site=0x7f050007;
        public static final int bir_img=0x7f050008;
        public static final int btn_set=0x7f050009;
        public static final int btn_upPic=0x7f05000a;
        public static final int btn_update=0x7f05000b;
        public static final int button_location=0x7f05000c;
        public static final int button_set_network=0x7f05000d;
        public static final int button_update=0x7f05000e;
        public static final int button_upload=0x7f05000f;
        public static final int call_phone=0x7f050010;
        public static final int cameraImg=0x7f050011;
        public static final int camera_preview=0x7f050012;
        public static final int cardInfoLayout=0x7f050013;
        public static final int childCardLayout=0x7f050014;
        public static final int childcardno=0x7f050015;
        public static final int childdepart=0x7f050016;
        public static final int childname=0x7f050017;
        public static final int current_view=0x7f050018;
        public static final int date_text=0x7f050019;
        public static final int imageview_no_accept=0x7f05001a;
        public static final int linearLayout1=0x7f05001b;
        public static final int linearLayout2=0x7f05001c;
        public static final int listView_site=0x7f05001d;
        public static final int listView_way=0x7f05001e;
        public static final int month_text=0x7f05001f;
        public static final int myLocation=0x7f050020;
        public static final int next_site=0x7f050021;
        public static final int no_accept_no=0x7f050022;
        public static final int noacceptImg=0x7f050023;
        public static final int normalCardImg=0x7f050024;
        public static final int record_count=0x7f050025;
        public static final int set=0x7f050026;
        public static final int site_name=0x7f050027;
        public static final int site_state=0x7f050028;
        public static final int stand_layout=0x7f050029;
        public static final int teacherCardLayout=0x7f05002a;
        public static final int terminalName=0x7f05002b;
        public static final int textView1=0x7f05002c;
        public static final int textView2=0x7f05002d;
        public static final int textView3=0x7f05002e;
        public static final int upload_pic=0x7f05002f;
        public static final int year_text=0x7f050030;
    }
    public static final class layout {
        public static final int activity_readcard_nopath=0x7f060000;
        public static final int activity_readcardinfo=0x7f060001;
        public static final int activity_welcome=0x7f060002;
        public static final int dialog_item=0x7f060003;
        public static final int location_site=0x7f060004;
        public static final int location_site_item=0x7f060005;
        public static final int locationnetwork_activity=0x7f060006;
        public static final int popup_item=0x7f060007;
        public static final int site_choice=0x7f060008;
        public static final int way_choice_item=0x7f060009;
    }
    public static final class raw {
        public static final int warn=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f080000;
        public static final int app_name=0x7f080001;
        public static final int cancel=0x7f080002;
        public static final int connectionError=0x7f080003;
        public static final int dir_path=0x7f080004;
        public static final int ensure=0x7f080005;
        public static final int hello_world=0x7f080006;
        public static final int mgs_string=0x7f080007;
        public static final int notAvailable=0x7f080008;
        public static final int openConnectionHint=0x7f080009;
        public static final int pwd_iserror=0x7f08000a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}
