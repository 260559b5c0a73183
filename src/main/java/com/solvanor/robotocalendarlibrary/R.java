package com.solvanor.robotocalendarlibrary;

public final class R {
	public static final class attr {
		/**  color of day of month titles 
         */
		public static final int dayOfMonthColor = 0x7f010059;
		/**  font of day of month titles 
         */
		public static final int dayOfMonthFont = 0x7f01005a;
		/**  color of day of week titles 
         */
		public static final int dayOfWeekColor = 0x7f010057;
		/**  font of day of week titles 
         */
		public static final int dayOfWeekFont = 0x7f010058;
		/**  color of month title 
         */
		public static final int monthTitleColor = 0x7f010055;
		/**  font of month title 
         */
		public static final int monthTitleFont = 0x7f010056;
		public static final int font=0x7f01005b;
	};
	public static final class color {
		public static final int alert_circle=0x7f0e0006;
		public static final int black=0x7f0e000c;
		public static final int calendarBackgroundColor=0x7f0e0019;
		public static final int confirm_circle=0x7f0e0032;
		public static final int currentDayOfMonthColor=0x7f0e0033;
		public static final int currentDayOfMonthSelectorColor=0x7f0e0034;
		public static final int dayOfMonthColor=0x7f0e0035;
		public static final int dayOfWeekColor=0x7f0e0036;
		public static final int info_cirle=0x7f0e0043;
		public static final int monthTitleColor=0x7f0e004d;
		public static final int silver=0x7f0e0063;
	};
	public static final class dimen {
		public static final int dateTitlePaddingBottom=0x7f0b0046;
		public static final int dateTitleTextSize=0x7f0b0047;
		public static final int dayOfMonthImageMarginTop=0x7f0b004a;
		public static final int dayOfMonthImageSize=0x7f0b004b;
		public static final int dayOfMonthMarginRight=0x7f0b004c;
		public static final int dayOfMonthMinHeight=0x7f0b004d;
		public static final int dayOfMonthMinWidth=0x7f0b004e;
		public static final int dayOfMonthPaddingBottom=0x7f0b004f;
		public static final int dayOfMonthTextSize=0x7f0b0050;
		public static final int dayOfWeekTextSize=0x7f0b0051;
		public static final int weekDaysPaddingBottom=0x7f0b005e;
		public static final int weekRowMinHeight=0x7f0b005f;
	};
	public static final class drawable {
		public static final int blue_circle=0x7f02004f;
		public static final int blue_ring=0x7f020050;
		public static final int calendar_body=0x7f020056;
		public static final int calendar_header=0x7f020057;
		public static final int calendar_left_button=0x7f020058;
		public static final int calendar_right_button=0x7f020059;
		public static final int clndr_circle=0x7f020069;
		public static final int clndr_crcl=0x7f02006b;
		public static final int clndr_poly=0x7f02006c;
		public static final int clndr_rect=0x7f02006d;
		public static final int green_circle=0x7f0200e1;
		public static final int horizontal_line_with_gradient=0x7f0200e7;
		public static final int ic_left=0x7f0200f1;
		public static final int ic_left_blue=0x7f0200f2;
		public static final int ic_left_selector=0x7f0200f3;
		public static final int ic_right=0x7f020104;
		public static final int ic_right_blue=0x7f020105;
		public static final int ic_right_selector=0x7f020106;
		public static final int red_circle=0x7f02014a;
		public static final int selected_date=0x7f02014e;
	};
	public static final class id {
		public static final int dateTitle=0x7f0f031e;
		public static final int dayOfMonthText1=0x7f0f0320;
		public static final int dayOfMonthText10=0x7f0f0329;
		public static final int dayOfMonthText11=0x7f0f032a;
		public static final int dayOfMonthText12=0x7f0f032b;
		public static final int dayOfMonthText13=0x7f0f032c;
		public static final int dayOfMonthText14=0x7f0f032d;
		public static final int dayOfMonthText15=0x7f0f032e;
		public static final int dayOfMonthText16=0x7f0f032f;
		public static final int dayOfMonthText17=0x7f0f0330;
		public static final int dayOfMonthText18=0x7f0f0331;
		public static final int dayOfMonthText19=0x7f0f0332;
		public static final int dayOfMonthText2=0x7f0f0321;
		public static final int dayOfMonthText20=0x7f0f0333;
		public static final int dayOfMonthText21=0x7f0f0334;
		public static final int dayOfMonthText22=0x7f0f0335;
		public static final int dayOfMonthText23=0x7f0f0336;
		public static final int dayOfMonthText24=0x7f0f0337;
		public static final int dayOfMonthText25=0x7f0f0338;
		public static final int dayOfMonthText26=0x7f0f0339;
		public static final int dayOfMonthText27=0x7f0f033a;
		public static final int dayOfMonthText28=0x7f0f033b;
		public static final int dayOfMonthText29=0x7f0f033c;
		public static final int dayOfMonthText3=0x7f0f0322;
		public static final int dayOfMonthText30=0x7f0f033d;
		public static final int dayOfMonthText31=0x7f0f033e;
		public static final int dayOfMonthText32=0x7f0f033f;
		public static final int dayOfMonthText33=0x7f0f0340;
		public static final int dayOfMonthText34=0x7f0f0341;
		public static final int dayOfMonthText35=0x7f0f0342;
		public static final int dayOfMonthText36=0x7f0f0343;
		public static final int dayOfMonthText37=0x7f0f0344;
		public static final int dayOfMonthText38=0x7f0f0345;
		public static final int dayOfMonthText39=0x7f0f0346;
		public static final int dayOfMonthText4=0x7f0f0323;
		public static final int dayOfMonthText40=0x7f0f0347;
		public static final int dayOfMonthText41=0x7f0f0348;
		public static final int dayOfMonthText42=0x7f0f0349;
		public static final int dayOfMonthText5=0x7f0f0324;
		public static final int dayOfMonthText6=0x7f0f0325;
		public static final int dayOfMonthText7=0x7f0f0326;
		public static final int dayOfMonthText8=0x7f0f0327;
		public static final int dayOfMonthText9=0x7f0f0328;
		public static final int daysContainer=0x7f0f031f;
		public static final int headerImage=0x7f0f031d;
		public static final int leftButton=0x7f0f0242;
		public static final int rightButton=0x7f0f0244;
		public static final int roboto_black=0x7f0f0023;
		public static final int roboto_black_italic=0x7f0f0024;
		public static final int roboto_bold=0x7f0f0025;
		public static final int roboto_bold_italic=0x7f0f0026;
		public static final int roboto_condensed_bold=0x7f0f0027;
		public static final int roboto_condensed_bold_italic=0x7f0f0028;
		public static final int roboto_condensed_italic=0x7f0f0029;
		public static final int roboto_condensed_light=0x7f0f002a;
		public static final int roboto_condensed_light_italic=0x7f0f002b;
		public static final int roboto_condensed_regular=0x7f0f002c;
		public static final int roboto_italic=0x7f0f002d;
		public static final int roboto_light=0x7f0f002e;
		public static final int roboto_light_italic=0x7f0f002f;
		public static final int roboto_medium=0x7f0f0030;
		public static final int roboto_medium_italic=0x7f0f0031;
		public static final int roboto_regular=0x7f0f0032;
		public static final int roboto_slab_bold=0x7f0f0033;
		public static final int roboto_slab_light=0x7f0f0034;
		public static final int roboto_slab_regular=0x7f0f0035;
		public static final int roboto_slab_thin=0x7f0f0036;
		public static final int roboto_thin=0x7f0f0037;
		public static final int roboto_thin_italic=0x7f0f0038;
	};
	public static final class layout {
		public static final int roboto_calendar_date_title_layout=0x7f030080;
		public static final int roboto_calendar_picker_layout=0x7f030081;
		public static final int roboto_calendar_week_1=0x7f030082;
		public static final int roboto_calendar_week_2=0x7f030083;
		public static final int roboto_calendar_week_3=0x7f030084;
		public static final int roboto_calendar_week_4=0x7f030085;
		public static final int roboto_calendar_week_5=0x7f030086;
		public static final int roboto_calendar_week_6=0x7f030087;
		public static final int roboto_calendar_week_days_layout=0x7f030088;
	};
	public static final class string {
		public static final int currentDayOfMonthFont=0x7f0801d5;
		public static final int dayOfMonthFont=0x7f0801d6;
		public static final int dayOfWeekFont=0x7f0801d7;
		public static final int monthTitleFont=0x7f0801dc;
	};
	public static final class style {
		public static final int AppBaseTheme=0x7f090003;
		public static final int AppTheme=0x7f09006f;
	};
	public static final class styleable {
		/** Attributes that can be used with a RobotoCalendarView.
	   <p>Includes the following attributes:</p>
	   <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #RobotoCalendarView_dayOfMonthColor com.solvanor.robotocalendarlibrary:dayOfMonthColor}</code></td><td> color of day of month titles </td></tr>
	  <tr><td><code>{@link #RobotoCalendarView_dayOfMonthFont com.solvanor.robotocalendarlibrary:dayOfMonthFont}</code></td><td> font of day of month titles </td></tr>
	  <tr><td><code>{@link #RobotoCalendarView_dayOfWeekColor com.solvanor.robotocalendarlibrary:dayOfWeekColor}</code></td><td> color of day of week titles </td></tr>
	  <tr><td><code>{@link #RobotoCalendarView_dayOfWeekFont com.solvanor.robotocalendarlibrary:dayOfWeekFont}</code></td><td> font of day of week titles </td></tr>
	  <tr><td><code>{@link #RobotoCalendarView_monthTitleColor com.solvanor.robotocalendarlibrary:monthTitleColor}</code></td><td> color of month title </td></tr>
	  <tr><td><code>{@link #RobotoCalendarView_monthTitleFont com.solvanor.robotocalendarlibrary:monthTitleFont}</code></td><td> font of month title </td></tr>
	   </table>
	   @see #RobotoCalendarView_dayOfMonthColor
	   @see #RobotoCalendarView_dayOfMonthFont
	   @see #RobotoCalendarView_dayOfWeekColor
	   @see #RobotoCalendarView_dayOfWeekFont
	   @see #RobotoCalendarView_monthTitleColor
	   @see #RobotoCalendarView_monthTitleFont
         */
		public static final int[] RobotoCalendarView = {
			0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058,
			0x7f010059, 0x7f01005a
		};
		/**
		  <p>This symbol is the offset where the {@link com.solvanor.robotocalendarlibrary.R.attr#dayOfMonthColor}
		  attribute's value can be found in the {@link #RobotoCalendarView} array.
		  @attr name com.solvanor.robotocalendarlibrary:dayOfMonthColor
		*/
		public static final int RobotoCalendarView_dayOfMonthColor = 4;
		/**
		  <p>This symbol is the offset where the {@link com.solvanor.robotocalendarlibrary.R.attr#dayOfMonthFont}
		  attribute's value can be found in the {@link #RobotoCalendarView} array.
		  @attr name com.solvanor.robotocalendarlibrary:dayOfMonthFont
		*/
		public static final int RobotoCalendarView_dayOfMonthFont = 5;
		/**
		  <p>This symbol is the offset where the {@link com.solvanor.robotocalendarlibrary.R.attr#dayOfWeekColor}
		  attribute's value can be found in the {@link #RobotoCalendarView} array.
		  @attr name com.solvanor.robotocalendarlibrary:dayOfWeekColor
		*/
		public static final int RobotoCalendarView_dayOfWeekColor = 2;
		/**
		  <p>This symbol is the offset where the {@link com.solvanor.robotocalendarlibrary.R.attr#dayOfWeekFont}
		  attribute's value can be found in the {@link #RobotoCalendarView} array.
		  @attr name com.solvanor.robotocalendarlibrary:dayOfWeekFont
		*/
		public static final int RobotoCalendarView_dayOfWeekFont = 3;
		/**
		  <p>This symbol is the offset where the {@link com.solvanor.robotocalendarlibrary.R.attr#monthTitleColor}
		  attribute's value can be found in the {@link #RobotoCalendarView} array.
		  @attr name com.solvanor.robotocalendarlibrary:monthTitleColor
		*/
		public static final int RobotoCalendarView_monthTitleColor = 0;
		/**
		  <p>This symbol is the offset where the {@link com.solvanor.robotocalendarlibrary.R.attr#monthTitleFont}
		  attribute's value can be found in the {@link #RobotoCalendarView} array.
		  @attr name com.solvanor.robotocalendarlibrary:monthTitleFont
		*/
		public static final int RobotoCalendarView_monthTitleFont = 1;
		/** Attributes that can be used with a RobotoFonts.
	   <p>Includes the following attributes:</p>
	   <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #RobotoFonts_font com.solvanor.robotocalendarlibrary:font}</code></td><td> </td></tr>
	   </table>
	   @see #RobotoFonts_font
         */
		public static final int[] RobotoFonts = {
			0x7f01005b
		};
		/**
		  <p>This symbol is the offset where the {@link com.solvanor.robotocalendarlibrary.R.attr#font}
		  attribute's value can be found in the {@link #RobotoFonts} array.
		  @attr name com.solvanor.robotocalendarlibrary:font
		*/
		public static final int RobotoFonts_font = 0;
		/** Attributes that can be used with a RobotoTextView.
	   <p>Includes the following attributes:</p>
	   <table>
	  <colgroup align="left" />
	  <colgroup align="left" />
	  <tr><th>Attribute</th><th>Description</th></tr>
	  <tr><td><code>{@link #RobotoTextView_font com.solvanor.robotocalendarlibrary:font}</code></td><td> </td></tr>
	   </table>
	   @see #RobotoTextView_font
         */
		public static final int[] RobotoTextView = {
			0x7f01005b
		};
		/**
		  <p>This symbol is the offset where the {@link com.solvanor.robotocalendarlibrary.R.attr#font}
		  attribute's value can be found in the {@link #RobotoTextView} array.
		  @attr name com.solvanor.robotocalendarlibrary:font
		*/
		public static final int RobotoTextView_font = 0;
	};
};
