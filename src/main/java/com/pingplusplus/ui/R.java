package com.pingplusplus.ui;

public final class R {

	public static final class styleable {
		public static final int ProgressWheel_matProg_barColor=1;
		public static final int ProgressWheel_matProg_barSpinCycleTime=5;
		public static final int ProgressWheel_matProg_barWidth=8;
		public static final int ProgressWheel_matProg_circleRadius=6;
		public static final int ProgressWheel_matProg_fillRadius=7;
		public static final int ProgressWheel_matProg_linearProgress=9;
		public static final int ProgressWheel_matProg_progressIndeterminate=0;
		public static final int ProgressWheel_matProg_rimColor=2;
		public static final int ProgressWheel_matProg_rimWidth=3;
		public static final int ProgressWheel_matProg_spinSpeed=4;
		public static final int[] ProgressWheel={2130772438, 2130772439, 2130772440, 2130772441, 2130772442,
				2130772443, 2130772444, 2130772445, 2130772446, 2130772447};
	}
	public static final class attr {
		public static final int matProg_barColor=2130772439;
		public static final int matProg_barSpinCycleTime=2130772443;
		public static final int matProg_barWidth=2130772446;
		public static final int matProg_circleRadius=2130772444;
		public static final int matProg_fillRadius=2130772445;
		public static final int matProg_linearProgress=2130772447;
		public static final int matProg_progressIndeterminate=2130772438;
		public static final int matProg_rimColor=2130772440;
		public static final int matProg_rimWidth=2130772441;
		public static final int matProg_spinSpeed=2130772442;
	}
	public static final class color {
		public static final int gray=2131624118;
		public static final int white=2131624405;
	}
	public static final class string {
		public static final int pingpp_add_new_card=2131296673;
		public static final int pingpp_alipay=2131296674;
		public static final int pingpp_back_activity_pay=2131296675;
		public static final int pingpp_bfb=2131296676;
		public static final int pingpp_bfb_wap=2131296677;
		public static final int pingpp_cmbkb=2131296678;
		public static final int pingpp_continue_buy=2131296679;
		public static final int pingpp_copyright=2131296680;
		public static final int pingpp_create_bill=2131296681;
		public static final int pingpp_huabei=2131296682;
		public static final int pingpp_jdpay_wap=2131296683;
		public static final int pingpp_label_amount=2131296684;
		public static final int pingpp_label_bill_name=2131296685;
		public static final int pingpp_pay_complete=2131296686;
		public static final int pingpp_pay_failed=2131296687;
		public static final int pingpp_prompt_pay_falied=2131296688;
		public static final int pingpp_qpay=2131296689;
		public static final int pingpp_title_activity_pay=2131296690;
		public static final int pingpp_title_activity_pay_failed=2131296691;
		public static final int pingpp_title_activity_pay_filed=2131296692;
		public static final int pingpp_title_activity_pay_successed=2131296693;
		public static final int pingpp_title_activity_success=2131296694;
		public static final int pingpp_upacp=2131296695;
		public static final int pingpp_wechat=2131296696;
		public static final int pingpp_yeepay_wap=2131296697;
	}
	public static final class style {
		public static final int AppTheme=2131427487;
		public static final int CustomPayDialog=2131427546;
		public static final int mystyle=2131427766;
	}
	public static final class id {
		public static final int button=2131756766;
		public static final int category_name=2131756767;
		public static final int count=2131756647;
		public static final int iv_pay_channel_icon=2131756768;
		public static final int lv_pay_channel=2131756603;
		public static final int name=2131756372;
		public static final int pingpp_linear_success=2131756762;
		public static final int pingpp_pay_progress=2131756761;
		public static final int pingpp_pay_success_icon=2131756763;
		public static final int pingpp_pay_success_text1=2131756764;
		public static final int textview_total_money=2131756765;
		public static final int tv_pay_channel_name=2131756769;
	}
	public static final class drawable {
		public static final int pingpp_alipay=2130837883;
		public static final int pingpp_baidu=2130837885;
		public static final int pingpp_baidupay=2130837886;
		public static final int pingpp_channel_item_selector=2130837887;
		public static final int pingpp_cmbkb=2130837888;
		public static final int pingpp_common_pay_button_blue=2130837889;
		public static final int pingpp_common_pay_button_green=2130837890;
		public static final int pingpp_common_pay_channel_btton=2130837891;
		public static final int pingpp_done=2130837892;
		public static final int pingpp_failed=2130837893;
		public static final int pingpp_huabei=2130837894;
		public static final int pingpp_jingdongpay=2130837895;
		public static final int pingpp_nocard=2130837896;
		public static final int pingpp_qq=2130837897;
		public static final int pingpp_shopping=2130837898;
		public static final int pingpp_success=2130837899;
		public static final int pingpp_unionpay=2130837900;
		public static final int pingpp_unipay=2130837901;
		public static final int pingpp_wechat=2130837902;
		public static final int pingpp_wepay=2130837903;
		public static final int pingpp_yibaopay=2130837904;
	}
	public static final class anim {
		public static final int dialog_enter=2131034132;
		public static final int dialog_exit=2131034133;
	}
	public static final class layout {
		public static final int fragment_pay_way_dialog=2130968706;
		public static final int pingpp_activity_pay=2130968798;
		public static final int pingpp_activity_pay_successed=2130968799;
		public static final int pingpp_bill_item=2130968800;
		public static final int pingpp_pay_channel_item=2130968801;
	}
}
