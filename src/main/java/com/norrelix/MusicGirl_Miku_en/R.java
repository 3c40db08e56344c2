package com.norrelix.MusicGirl_Miku_en;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040002;
        public static final int chocolate=0x7f040001;
        public static final int olive=0x7f040000;
        public static final int red=0x7f040004;
        public static final int white=0x7f040003;
    }
    public static final class drawable {
        public static final int bgtex_=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int light=0x7f020002;
        public static final int light_=0x7f020003;
        public static final int splash=0x7f020004;
        public static final int splash_=0x7f020005;
        public static final int title_background=0x7f020006;
        public static final int titlebtn_background=0x7f020007;
        public static final int wr_logo_mini=0x7f020008;
    }
    public static final class id {
        public static final int album=0x7f080001;
        public static final int artist=0x7f080000;
        public static final int chronometer=0x7f080003;
        public static final int delBtn=0x7f08000d;
        public static final int delLeft_btn=0x7f080008;
        public static final int flipper=0x7f080009;
        public static final int linearLayout2=0x7f080007;
        public static final int menu_settings=0x7f080011;
        public static final int musicList=0x7f080005;
        public static final int musiclistlayout_root=0x7f08000b;
        public static final int playList=0x7f080006;
        public static final int playlistlayout_root=0x7f08000a;
        public static final int textView1=0x7f08000c;
        public static final int title=0x7f080002;
        public static final int titleBarLeft_btn=0x7f08000e;
        public static final int titleBarRight_btn=0x7f080010;
        public static final int titleBar_group=0x7f080004;
        public static final int titleBar_text=0x7f08000f;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int music_player=0x7f030001;
        public static final int musiclist_layout=0x7f030002;
        public static final int playlist_layout=0x7f030003;
        public static final int playlist_main=0x7f030004;
        public static final int playlist_row=0x7f030005;
        public static final int remote_control=0x7f030006;
        public static final int splash=0x7f030007;
        public static final int titlebar=0x7f030008;
    }
    public static final class menu {
        public static final int activity_main=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int barMusic=0x7f050009;
        public static final int delBtn=0x7f050008;
        public static final int delListStr=0x7f05000d;
        public static final int doneBtn=0x7f05000a;
        public static final int editBtn=0x7f05000c;
        public static final int exit=0x7f050001;
        public static final int loading=0x7f05000e;
        public static final int menu_settings=0x7f050002;
        public static final int pause=0x7f050005;
        public static final int play=0x7f050004;
        public static final int rewind=0x7f050003;
        public static final int selBtn=0x7f05000b;
        public static final int skip=0x7f050007;
        public static final int stop=0x7f050006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int titleTextStyle=0x7f060002;
    }
}
