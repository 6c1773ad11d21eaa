package com.evvevia.nwebview;

public final class R {
    public static final class anim {
        public static final int bralatix_fade_in=0x7f04000a;
        public static final int nwebview_enter=0x7f04000b;
        public static final int nwebview_exit=0x7f04000c;
        public static final int nwebview_fade_in=0x7f04000d;
        public static final int nwebview_pop_enter=0x7f04000e;
        public static final int nwebview_pop_exit=0x7f04000f;
    }
    public static final class drawable {
        public static final int hlv_overscroll_edge=0x7f020082;
        public static final int hlv_overscroll_glow=0x7f020083;
        public static final int ic_launcher=0x7f020084;
        public static final int kakao_account_button_background=0x7f020090;
        public static final int kakao_account_logo=0x7f020091;
        public static final int kakao_cancel_button_background=0x7f020092;
        public static final int kakao_close_button=0x7f020093;
        public static final int kakao_default_profile_image=0x7f020094;
        public static final int kakao_editable_profile=0x7f020095;
        public static final int kakao_login_bar=0x7f020096;
        public static final int kakao_login_button_background=0x7f020097;
        public static final int kakao_login_symbol=0x7f020098;
        public static final int kakao_profile_boxbg=0x7f020099;
        public static final int kakaoaccount_icon=0x7f02009a;
        public static final int kakaotalk_icon=0x7f02009b;
        public static final int bralatix_wheel_bg=0x7f0200a4;
        public static final int bralatix_wheel_val=0x7f0200a5;
        public static final int nwebview_choose_image_check=0x7f0200a7;
        public static final int nwebview_icon_back=0x7f0200a8;
        public static final int nwebview_icon_dropdown_indicator=0x7f0200a9;
        public static final int nwebview_icon_image_crop=0x7f0200aa;
        public static final int nwebview_icon_image_filter=0x7f0200ab;
        public static final int nwebview_icon_image_rotate=0x7f0200ac;
        public static final int nwebview_icon_pager=0x7f0200ad;
        public static final int nwebview_icon_pager_off=0x7f0200ae;
        public static final int nwebview_icon_pager_on=0x7f0200af;
        public static final int nwebview_shape_border_round_button_fill=0x7f0200b0;
        public static final int nwebview_shape_border_round_button_fill_2dp=0x7f0200b1;
        public static final int nwebview_shape_border_stroke_alpha=0x7f0200b2;
        public static final int nwebview_shape_border_stroke_image_filter_cell_h=0x7f0200b3;
    }
    public static final class id {
        public static final int CropOverlayView=0x7f0b00a5;
        public static final int ImageView_image=0x7f0b00a4;
        public static final int alwaysScroll=0x7f0b001f;
        public static final int bottom=0x7f0b0021;
        public static final int btnCamera=0x7f0b00ab;
        public static final int center=0x7f0b0022;
        public static final int center_horizontal=0x7f0b0023;
        public static final int center_vertical=0x7f0b0024;
        public static final int clip_horizontal=0x7f0b0025;
        public static final int clip_vertical=0x7f0b0026;
        public static final int controlPager=0x7f0b00b2;
        public static final int cropImageView=0x7f0b00b1;
        public static final int disabled=0x7f0b0020;
        public static final int end=0x7f0b0027;
        public static final int fill=0x7f0b0028;
        public static final int fill_horizontal=0x7f0b0029;
        public static final int fill_vertical=0x7f0b002a;
        public static final int gridView=0x7f0b00ac;
        public static final int imageThumb=0x7f0b00ae;
        public static final int imageView=0x7f0b0095;
        public static final int kakao_login_activity_progress_bar=0x7f0b00a6;
        public static final int layoutCamera=0x7f0b00aa;
        public static final int layoutOrder=0x7f0b00af;
        public static final int left=0x7f0b002b;
        public static final int normal=0x7f0b000c;
        public static final int off=0x7f0b002f;
        public static final int on=0x7f0b0030;
        public static final int onTouch=0x7f0b0031;
        public static final int right=0x7f0b002c;
        public static final int spinner=0x7f0b00b5;
        public static final int start=0x7f0b002d;
        public static final int textCount=0x7f0b00ad;
        public static final int textOrder=0x7f0b00b0;
        public static final int textView=0x7f0b0081;
        public static final int top=0x7f0b002e;
        public static final int viewFilter=0x7f0b00b3;
        public static final int viewPager=0x7f0b008c;
        public static final int viewStroke=0x7f0b00b4;
    }
    public static final class layout {
        public static final int activity_main=0x7f030018;
        public static final int crop_image_view=0x7f030028;
        public static final int kakao_internal_login_activity=0x7f030029;
        public static final int kakao_login_layout=0x7f03002a;
        public static final int nwebview_choose_image=0x7f03002d;
        public static final int nwebview_choose_image_cell=0x7f03002e;
        public static final int nwebview_crop_image_activity=0x7f03002f;
        public static final int nwebview_image_filter=0x7f030030;
        public static final int nwebview_image_filter_cell=0x7f030031;
        public static final int nwebview_spinner=0x7f030032;
        public static final int nwebview_spinner_item=0x7f030033;
    }
    public static final class string {
        public static final int action_settings=0x7f08003e;
        public static final int app_name=0x7f080035;
        public static final int com_kakao_account_cancel=0x7f080032;
        public static final int com_kakao_alert_appKey=0x7f080033;
        public static final int com_kakao_alert_install_kakaotalk=0x7f080034;
        public static final int com_kakao_cancel_button=0x7f08002b;
        public static final int com_kakao_confirm_logout=0x7f080029;
        public static final int com_kakao_confirm_unlink=0x7f08002d;
        public static final int com_kakao_kakaotalk_account=0x7f080030;
        public static final int com_kakao_login_button=0x7f080027;
        public static final int com_kakao_logout_button=0x7f080028;
        public static final int com_kakao_ok_button=0x7f08002a;
        public static final int com_kakao_other_kakaoaccount=0x7f080031;
        public static final int com_kakao_profile_nickname=0x7f08002e;
        public static final int com_kakao_profile_userId=0x7f08002f;
        public static final int com_kakao_unlink_button=0x7f08002c;
        public static final int core_com_kakao_sdk_loading=0x7f080026;
        public static final int hello_world=0x7f08003d;
        public static final int lab_cancel=0x7f08003b;
        public static final int lab_capture_video=0x7f080039;
        public static final int lab_choose_from_gallery=0x7f080037;
        public static final int lab_choose_option=0x7f080036;
        public static final int lab_ok=0x7f08003a;
        public static final int lab_take_picture=0x7f080038;
        public static final int libname=0x7f08003c;
        public static final int nwebview_crop_image_revert=0x7f080042;
        public static final int nwebview_next=0x7f08003f;
        public static final int nwebview_pending_process_picture=0x7f080044;
        public static final int nwebview_pending_upload=0x7f080045;
        public static final int nwebview_take_photo_from_camera=0x7f080041;
        public static final int nwebview_total=0x7f080040;
        public static final int nwebview_upload=0x7f080043;
    }
}
