package com.cyvotro.android.goldtester;

public final class R {
    public static final class array {
        public static final int arrayDefaultCalibrationValues=0x7f070007;
        public static final int arrayMeterBars=0x7f07000a;
        public static final int arrayMeterEndDegrees=0x7f070009;
        public static final int arrayMeterStartDegrees=0x7f070008;
        public static final int arraySubstanceDisplayNames=0x7f070001;
        public static final int arraySubstanceIDs=0x7f070000;
        public static final int arraySubstanceMetals=0x7f070006;
        public static final int arraySubstancePurities=0x7f070003;
        public static final int arraySubstanceShortDisplayNames=0x7f070002;
        public static final int arraySubstanceShortUnits=0x7f070005;
        public static final int arraySubstanceUnits=0x7f070004;
        public static final int arrayThemes=0x7f07000b;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int colorAuBlack=0x7f050002;
        public static final int colorAuGold=0x7f050000;
        public static final int colorAuPlatinum=0x7f050001;
        public static final int colorGold10k=0x7f050003;
        public static final int colorGold14k=0x7f050004;
        public static final int colorGold18k=0x7f050005;
        public static final int colorGold22k=0x7f050006;
        public static final int colorGold24k=0x7f050007;
        public static final int colorPlatinum=0x7f050008;
    }
    public static final class dimen {
        public static final int destination_height=0x7f090001;
        public static final int destination_width=0x7f090000;
    }
    public static final class drawable {
        public static final int app_background=0x7f020000;
        public static final int bar_meter_bg=0x7f020001;
        public static final int buttonbg=0x7f020002;
        public static final int calibration_select_arrow=0x7f020003;
        public static final int check_mark=0x7f020004;
        public static final int gray_status_light=0x7f020005;
        public static final int green_status_light=0x7f020006;
        public static final int history_background=0x7f020007;
        public static final int history_row_background=0x7f020008;
        public static final int ic_action_overflow=0x7f020009;
        public static final int ic_calibrate=0x7f02000a;
        public static final int ic_gold_orb=0x7f02000b;
        public static final int ic_history=0x7f02000c;
        public static final int ic_info_round=0x7f02000d;
        public static final int ic_info_square=0x7f02000e;
        public static final int ic_launch_icon=0x7f02000f;
        public static final int ic_launcher=0x7f020010;
        public static final int ic_platinum_orb=0x7f020011;
        public static final int ic_red_orb=0x7f020012;
        public static final int ic_settings=0x7f020013;
        public static final int ic_test=0x7f020014;
        public static final int info_icon=0x7f020015;
        public static final int needle=0x7f020016;
        public static final int needle_dial=0x7f020017;
        public static final int needle_meter_face=0x7f020018;
        public static final int needle_shadow=0x7f020019;
        public static final int off_pill=0x7f02001a;
        public static final int off_pill_left_end=0x7f02001b;
        public static final int off_pill_right_end=0x7f02001c;
        public static final int on_pill=0x7f02001d;
        public static final int on_pill_left_end=0x7f02001e;
        public static final int on_pill_right_end=0x7f02001f;
        public static final int red_status_light=0x7f020020;
        public static final int splash=0x7f020021;
        public static final int test_result_background_small=0x7f020022;
        public static final int values_text_background=0x7f020023;
        public static final int yellow_status_light=0x7f020024;
    }
    public static final class id {
        public static final int buttonClearHistory=0x7f0b003a;
        public static final int buttonSaveTestResult=0x7f0b000e;
        public static final int buttonSendMessage=0x7f0b0003;
        public static final int details=0x7f0b003b;
        public static final int edit_test_history=0x7f0b003c;
        public static final int imageView1=0x7f0b0018;
        public static final int imgIcon=0x7f0b0019;
        public static final int ivCalibrationInfoIcon=0x7f0b0010;
        public static final int ivDeviceStatusImage=0x7f0b0006;
        public static final int ivDial=0x7f0b000c;
        public static final int ivGauge=0x7f0b0009;
        public static final int ivInfoIcon=0x7f0b0007;
        public static final int ivMeterBarBackground=0x7f0b001c;
        public static final int ivMeterBarCell1=0x7f0b0027;
        public static final int ivMeterBarCell10=0x7f0b001e;
        public static final int ivMeterBarCell11=0x7f0b001d;
        public static final int ivMeterBarCell12=0x7f0b0028;
        public static final int ivMeterBarCell13=0x7f0b0029;
        public static final int ivMeterBarCell14=0x7f0b002a;
        public static final int ivMeterBarCell15=0x7f0b002b;
        public static final int ivMeterBarCell16=0x7f0b002c;
        public static final int ivMeterBarCell17=0x7f0b002d;
        public static final int ivMeterBarCell18=0x7f0b002e;
        public static final int ivMeterBarCell19=0x7f0b002f;
        public static final int ivMeterBarCell2=0x7f0b0026;
        public static final int ivMeterBarCell20=0x7f0b0030;
        public static final int ivMeterBarCell21=0x7f0b0031;
        public static final int ivMeterBarCell3=0x7f0b0025;
        public static final int ivMeterBarCell4=0x7f0b0024;
        public static final int ivMeterBarCell5=0x7f0b0023;
        public static final int ivMeterBarCell6=0x7f0b0022;
        public static final int ivMeterBarCell7=0x7f0b0021;
        public static final int ivMeterBarCell8=0x7f0b0020;
        public static final int ivMeterBarCell9=0x7f0b001f;
        public static final int ivNeedle=0x7f0b000b;
        public static final int ivNeedleShadow=0x7f0b000a;
        public static final int ivSubstanceImage=0x7f0b003e;
        public static final int layoutMeterBar=0x7f0b001b;
        public static final int layoutTestResult=0x7f0b001a;
        public static final int layout_analog_parent=0x7f0b0004;
        public static final int layout_meter=0x7f0b0008;
        public static final int listViewTestHistory=0x7f0b0041;
        public static final int lvAdvancedCalibrationGoldSelect=0x7f0b0014;
        public static final int lvAdvancedCalibrationPlatinumSelect=0x7f0b0015;
        public static final int menuItemAbout=0x7f0b004f;
        public static final int menuItemCalibrate=0x7f0b004b;
        public static final int menuItemHistory=0x7f0b004c;
        public static final int menuItemInformation=0x7f0b0050;
        public static final int menuItemPreferences=0x7f0b004d;
        public static final int menuItemResetCalibration=0x7f0b004e;
        public static final int menuItemTestSubstance=0x7f0b004a;
        public static final int scrollView1=0x7f0b0042;
        public static final int text=0x7f0b0049;
        public static final int text10kLabel=0x7f0b0033;
        public static final int text14kLabel=0x7f0b0034;
        public static final int text18kLabel=0x7f0b0035;
        public static final int text22kLabel=0x7f0b0036;
        public static final int text24kLabel=0x7f0b0037;
        public static final int textCalibratingSubstance=0x7f0b0012;
        public static final int textCalibrationStatus=0x7f0b0011;
        public static final int textCalibrationTitle=0x7f0b000f;
        public static final int textDeviceStatus=0x7f0b0005;
        public static final int textHistoryNote=0x7f0b003d;
        public static final int textNAlabel=0x7f0b0032;
        public static final int textPtLabel=0x7f0b0038;
        public static final int textTestResult=0x7f0b000d;
        public static final int textView1=0x7f0b0000;
        public static final int textView2=0x7f0b0002;
        public static final int textView3=0x7f0b0001;
        public static final int textView5=0x7f0b0045;
        public static final int textView6=0x7f0b0046;
        public static final int textView7=0x7f0b0043;
        public static final int textView8=0x7f0b0044;
        public static final int titles=0x7f0b0039;
        public static final int toast_image=0x7f0b0048;
        public static final int toast_layout_root=0x7f0b0047;
        public static final int tvCalibrateAdvancedHeader=0x7f0b0013;
        public static final int tvDbRowId=0x7f0b003f;
        public static final int tvStatus=0x7f0b0017;
        public static final int tvSubstance=0x7f0b0016;
        public static final int tvTestDate=0x7f0b0040;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int analog_testgold=0x7f030001;
        public static final int calibrate=0x7f030002;
        public static final int calibrate_basic_select=0x7f030003;
        public static final int calibrate_item_select_row=0x7f030004;
        public static final int digital_testgold=0x7f030005;
        public static final int history=0x7f030006;
        public static final int history_edit=0x7f030007;
        public static final int history_row=0x7f030008;
        public static final int historyold=0x7f030009;
        public static final int information=0x7f03000a;
        public static final int splash=0x7f03000b;
        public static final int toast_layout=0x7f03000c;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int labelClear=0x7f06000d;
        public static final int labelFacebookShare=0x7f060005;
        public static final int labelFollowTwitter=0x7f060004;
        public static final int labelQuestions=0x7f060007;
        public static final int labelReviewItunes=0x7f060003;
        public static final int labelSendMessage=0x7f060008;
        public static final int labelStatusNotReady=0x7f060002;
        public static final int labelStatusReady=0x7f060001;
        public static final int labelTweet=0x7f060006;
        public static final int menuItemCalibrate=0x7f06000a;
        public static final int menuItemHistory=0x7f06000b;
        public static final int menuItemPreferences=0x7f06000e;
        public static final int menuItemSettings=0x7f06000c;
        public static final int menuItemTestSubstance=0x7f060009;
        public static final int min24kCalibrationValue=0x7f060015;
        public static final int stringBestPractices=0x7f060014;
        public static final int stringCalibrateInstructions=0x7f060011;
        public static final int stringCalibrationSelect=0x7f060012;
        public static final int stringDone=0x7f060010;
        public static final int stringSave=0x7f06000f;
        public static final int stringTroubleshooting=0x7f060013;
    }
    public static final class style {
        public static final int ActionBarStyle=0x7f080001;
        public static final int CustomGoldTesterTheme=0x7f080000;
        public static final int OverFlowIcon=0x7f080002;
    }
    public static final class xml {
        public static final int application_preferences=0x7f040000;
        public static final int device_filter=0x7f040001;
    }
}
