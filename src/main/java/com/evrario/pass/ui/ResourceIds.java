/*
 * Declares 390 named int constants and nothing else, with no methods, no state and no lookup
 * logic. Every field is public static final with a literal initializer, so each is a compile-time
 * constant that callers refer to by name. The values rise strictly from the first line to the
 * last, from 2131230728 up to 2131232944. No two constants share a value, and each name maps to
 * exactly one int.
 */
package com.evrario.pass.ui;

/**
 * Final, so it cannot be subclassed. With no constructor written, Java supplies a public
 * no-argument one, but an instance holds nothing because every member is static.
 */
public final class ResourceIds {
    /**
     * Lines are in character-code order of the name, which puts the four upper-case names ahead of
     * every lower-case one. The values increase in that same order, so sorting by name and sorting
     * by value give the same list.
     */
    public static final int NO_DEBUG = 2131230728;
    /**
     * Values are not contiguous. NO_DEBUG is 2131230728 and SHOW_ALL is 2131230730, and
     * SHOW_PROGRESS (2131230732) is followed by accelerate at 2131230762, a jump of 30, so no id
     * can be worked out from a neighbour by adding one.
     */
    public static final int SHOW_ALL = 2131230730;
    public static final int SHOW_PATH = 2131230731;
    public static final int SHOW_PROGRESS = 2131230732;
    public static final int accelerate = 2131230762;
    public static final int accessibility_action_clickable_span = 2131230763;
    /**
     * The 32 accessibility_custom_action constants fill the 32 consecutive values 2131230764 to
     * 2131230795, but in string order of the name rather than numeric order of the suffix. For
     * example, _1 is 2131230765, _10 is 2131230766, and _2 only comes at 2131230776. Turning a
     * suffix number into an id by arithmetic gives the wrong constant, so reference the named
     * field.
     */
    public static final int accessibility_custom_action_0 = 2131230764;
    public static final int accessibility_custom_action_1 = 2131230765;
    public static final int accessibility_custom_action_10 = 2131230766;
    public static final int accessibility_custom_action_11 = 2131230767;
    public static final int accessibility_custom_action_12 = 2131230768;
    public static final int accessibility_custom_action_13 = 2131230769;
    public static final int accessibility_custom_action_14 = 2131230770;
    public static final int accessibility_custom_action_15 = 2131230771;
    public static final int accessibility_custom_action_16 = 2131230772;
    public static final int accessibility_custom_action_17 = 2131230773;
    public static final int accessibility_custom_action_18 = 2131230774;
    public static final int accessibility_custom_action_19 = 2131230775;
    public static final int accessibility_custom_action_2 = 2131230776;
    public static final int accessibility_custom_action_20 = 2131230777;
    public static final int accessibility_custom_action_21 = 2131230778;
    public static final int accessibility_custom_action_22 = 2131230779;
    public static final int accessibility_custom_action_23 = 2131230780;
    public static final int accessibility_custom_action_24 = 2131230781;
    public static final int accessibility_custom_action_25 = 2131230782;
    public static final int accessibility_custom_action_26 = 2131230783;
    public static final int accessibility_custom_action_27 = 2131230784;
    public static final int accessibility_custom_action_28 = 2131230785;
    public static final int accessibility_custom_action_29 = 2131230786;
    public static final int accessibility_custom_action_3 = 2131230787;
    public static final int accessibility_custom_action_30 = 2131230788;
    public static final int accessibility_custom_action_31 = 2131230789;
    public static final int accessibility_custom_action_4 = 2131230790;
    public static final int accessibility_custom_action_5 = 2131230791;
    public static final int accessibility_custom_action_6 = 2131230792;
    public static final int accessibility_custom_action_7 = 2131230793;
    public static final int accessibility_custom_action_8 = 2131230794;
    public static final int accessibility_custom_action_9 = 2131230795;
    /**
     * After one skipped value (2131230796), the 19 names from action_bar to
     * activity_chooser_view_content take every value from 2131230797 to 2131230815 with no gap.
     */
    public static final int action_bar = 2131230797;
    public static final int action_bar_activity_content = 2131230798;
    public static final int action_bar_container = 2131230799;
    public static final int action_bar_root = 2131230800;
    public static final int action_bar_spinner = 2131230801;
    public static final int action_bar_subtitle = 2131230802;
    public static final int action_bar_title = 2131230803;
    public static final int action_container = 2131230804;
    public static final int action_context_bar = 2131230805;
    public static final int action_divider = 2131230806;
    public static final int action_image = 2131230807;
    public static final int action_menu_divider = 2131230808;
    public static final int action_menu_presenter = 2131230809;
    public static final int action_mode_bar = 2131230810;
    public static final int action_mode_bar_stub = 2131230811;
    public static final int action_mode_close_button = 2131230812;
    public static final int action_text = 2131230813;
    public static final int actions = 2131230814;
    public static final int activity_chooser_view_content = 2131230815;
    public static final int add = 2131230818;
    public static final int alertTitle = 2131230852;
    public static final int aligned = 2131230853;
    public static final int animateToEnd = 2131230866;
    public static final int animateToStart = 2131230867;
    public static final int app_icon = 2131230869;
    public static final int asConfigured = 2131230875;
    public static final int async = 2131230877;
    public static final int auto = 2131230878;
    public static final int autoComplete = 2131230879;
    public static final int autoCompleteToEnd = 2131230880;
    public static final int autoCompleteToStart = 2131230881;
    public static final int back_part = 2131230900;
    public static final int baseline = 2131230904;
    public static final int blocking = 2131230925;
    public static final int bold = 2131230927;
    public static final int bottom = 2131230931;
    public static final int bounce = 2131230938;
    /**
     * btnSwitchVisible (2131230990) precedes btn_add (2131230991) because upper-case 'S' has a
     * lower character code than '_'. Keeping the rising order means sorting by character code, not
     * by words.
     */
    public static final int btnSwitchVisible = 2131230990;
    public static final int btn_add = 2131230991;
    /**
     * The btn_ names from btn_add to btn_switch sit between 2131230991 and 2131231006, with
     * skipped values such as 2131230994 between btn_check and btn_confirm.
     */
    public static final int btn_cancel = 2131230992;
    public static final int btn_check = 2131230993;
    public static final int btn_confirm = 2131230995;
    public static final int btn_forgot_pwd = 2131230996;
    public static final int btn_login = 2131230997;
    public static final int btn_modify = 2131230998;
    public static final int btn_modify_phone = 2131230999;
    public static final int btn_ok = 2131231002;
    public static final int btn_register = 2131231003;
    public static final int btn_send_sms = 2131231005;
    public static final int btn_switch = 2131231006;
    public static final int buttonPanel = 2131231008;
    /**
     * cancel_btn is 2131231041 while btn_cancel is 2131230992. Likewise ok_btn (2131231969) and
     * btn_ok (2131231002) are separate constants, so code naming one spelling never receives the
     * other's value.
     */
    public static final int cancel_btn = 2131231041;
    /**
     * Names holding 'captcha' sit at separate values, from captcha_view (2131231046) through
     * change_captcha_btn, et_captcha, img_view_captcha, mIvCaptcha and mTvCaptcha to rl_captcha
     * (2131232276). None is an alias of another, so each name is its own id.
     */
    public static final int captcha_view = 2131231046;
    public static final int cb_agree = 2131231083;
    public static final int center = 2131231084;
    public static final int chain = 2131231087;
    public static final int change_captcha_btn = 2131231090;
    public static final int change_message_btn = 2131231091;
    public static final int checkbox = 2131231104;
    public static final int checked = 2131231106;
    public static final int chronometer = 2131231124;
    public static final int circleImg = 2131231125;
    public static final int close_part = 2131231141;
    public static final int column = 2131231161;
    public static final int column_reverse = 2131231162;
    public static final int content = 2131231194;
    public static final int contentFl = 2131231197;
    public static final int contentPanel = 2131231199;
    public static final int cos = 2131231207;
    public static final int custom = 2131231221;
    public static final int customPanel = 2131231257;
    public static final int dateText = 2131231275;
    /**
     * dayEdit and dayText take adjacent values 2131231281 and 2131231282, as do
     * monthEdit/monthText (2131231883/2131231884) and yearEdit/yearText (2131232943/2131232944).
     * In each pair the Edit name sorts directly before its Text name.
     */
    public static final int dayEdit = 2131231281;
    public static final int dayText = 2131231282;
    public static final int decelerate = 2131231286;
    public static final int decelerateAndComplete = 2131231287;
    public static final int decor_content_parent = 2131231288;
    public static final int default_activity_button = 2131231290;
    public static final int deltaRelative = 2131231325;
    public static final int dialog_button = 2131231358;
    public static final int divider_1 = 2131231389;
    public static final int divider_2 = 2131231390;
    public static final int dragDown = 2131231397;
    public static final int dragEnd = 2131231398;
    /**
     * dragDown to dragRight take 2131231397 to 2131231400, then 2131231401 is skipped before
     * dragStart at 2131231402.
     */
    public static final int dragLeft = 2131231399;
    public static final int dragRight = 2131231400;
    public static final int dragStart = 2131231402;
    public static final int dragUp = 2131231403;
    public static final int easeIn = 2131231412;
    public static final int easeInOut = 2131231413;
    public static final int easeOut = 2131231414;
    public static final int editPasswordEt = 2131231415;
    public static final int edit_query = 2131231417;
    /**
     * Phone-entry names are spread over distinct values: edt_phone 2131231418, et_phone
     * 2131231467, inputPhoneEt 2131231683 and tv_phone 2131232764. The password names
     * editPasswordEt, et_password and password_edit are likewise three separate ids.
     */
    public static final int edt_phone = 2131231418;
    public static final int edt_sms_code = 2131231419;
    public static final int end = 2131231432;
    public static final int endPhoneTv = 2131231437;
    public static final int et_captcha = 2131231459;
    public static final int et_confirm_new_pwd = 2131231460;
    public static final int et_mobile_num = 2131231463;
    public static final int et_new_pwd = 2131231464;
    public static final int et_old_pwd = 2131231465;
    public static final int et_password = 2131231466;
    public static final int et_phone = 2131231467;
    public static final int et_sms_code = 2131231468;
    public static final int et_username = 2131231469;
    public static final int expand_activities_button = 2131231489;
    public static final int expanded_menu = 2131231491;
    /**
     * The eleven names from fengsheng_btn_add to fengyunLoginTitleTv hold the eleven consecutive
     * values 2131231520 to 2131231530.
     */
    public static final int fengsheng_btn_add = 2131231520;
    public static final int fengsheng_input_part = 2131231521;
    public static final int fengsheng_message_btn = 2131231522;
    public static final int fengsheng_message_part = 2131231523;
    public static final int fengsheng_message_title_part = 2131231524;
    public static final int fengsheng_title = 2131231525;
    public static final int fengsheng_verify_code_input = 2131231526;
    public static final int fengsheng_verify_code_sent_btn = 2131231527;
    public static final int fengyunLoginIndicatorView = 2131231528;
    public static final int fengyunLoginTitleLl = 2131231529;
    public static final int fengyunLoginTitleTv = 2131231530;
    public static final int flex_end = 2131231550;
    public static final int flex_start = 2131231551;
    public static final int flip = 2131231553;
    public static final int forever = 2131231554;
    public static final int get_message_plan_part = 2131231565;
    public static final int gone = 2131231569;
    public static final int group_divider = 2131231581;
    public static final int heavy = 2131231612;
    public static final int help_part = 2131231615;
    public static final int hint_part = 2131231620;
    public static final int hint_text = 2131231621;
    public static final int hint_text_no_message = 2131231622;
    public static final int home = 2131231627;
    public static final int honorRequest = 2131231634;
    public static final int icon = 2131231637;
    public static final int icon_group = 2131231646;
    public static final int ignore = 2131231649;
    public static final int ignoreRequest = 2131231650;
    public static final int image = 2131231651;
    public static final int img_cancle = 2131231661;
    public static final int img_close = 2131231662;
    public static final int img_help = 2131231663;
    public static final int img_refresh = 2131231664;
    public static final int img_view_captcha = 2131231665;
    public static final int info = 2131231669;
    public static final int inputPhoneEt = 2131231683;
    public static final int invisible = 2131231691;
    public static final int italic = 2131231696;
    public static final int item_touch_helper_previous_elevation = 2131231706;
    public static final int iv_back = 2131231730;
    public static final int iv_logo = 2131231736;
    public static final int jumpToEnd = 2131231739;
    public static final int jumpToStart = 2131231740;
    public static final int layout = 2131231747;
    public static final int leaveTimeTitle = 2131231751;
    public static final int left = 2131231752;
    /**
     * lib_pass_btn_left (2131231761) and pass_btn_right (2131232059) sit far apart because their
     * names start with different letters. Constants here are grouped only by spelling, so related
     * names can land anywhere in the list.
     */
    public static final int lib_pass_btn_left = 2131231761;
    public static final int line1 = 2131231776;
    public static final int line3 = 2131231777;
    public static final int linear = 2131231784;
    public static final int listMode = 2131231787;
    public static final int list_item = 2131231790;
    public static final int ll_code_content = 2131231802;
    public static final int ll_content = 2131231803;
    public static final int ll_loading = 2131231806;
    public static final int ll_login_area = 2131231807;
    public static final int ll_main = 2131231808;
    public static final int ll_protocol = 2131231810;
    public static final int ll_verify_area = 2131231811;
    public static final int loginRootContainerFl = 2131231833;
    public static final int loginTitleLl = 2131231834;
    /**
     * As compile-time constants, login_btn (2131231835) and its neighbours can serve as case
     * labels in one switch. The compiler rejects two labels with equal values, and the strictly
     * rising values here mean that never happens.
     */
    public static final int login_btn = 2131231835;
    public static final int login_title_part = 2131231836;
    public static final int logo_text = 2131231837;
    public static final int loopView = 2131231839;
    public static final int loopView2 = 2131231840;
    public static final int loopView3 = 2131231841;
    /**
     * mIvCaptcha and mTvCaptcha sort ahead of main_layout because upper-case 'I' and 'T' precede
     * lower-case 'a'. The values follow that order: 2131231843, 2131231844, then 2131231846.
     */
    public static final int mIvCaptcha = 2131231843;
    public static final int mTvCaptcha = 2131231844;
    public static final int main_layout = 2131231846;
    public static final int message = 2131231868;
    public static final int message_close_part = 2131231872;
    public static final int message_img_close = 2131231873;
    public static final int middle = 2131231877;
    public static final int monthEdit = 2131231883;
    public static final int monthText = 2131231884;
    public static final int motion_base = 2131231900;
    public static final int multiply = 2131231925;
    public static final int name_complete = 2131231929;
    public static final int name_complete_part = 2131231930;
    public static final int name_part = 2131231931;
    public static final int name_title = 2131231932;
    /**
     * Words such as none, on, off, gone, visible, start and end are ordinary Java identifiers
     * here, not keywords, so they compile as field names. Each one is only a named int.
     */
    public static final int none = 2131231952;
    public static final int normal = 2131231953;
    public static final int notification_background = 2131231956;
    public static final int notification_main_column = 2131231957;
    public static final int notification_main_column_container = 2131231958;
    public static final int nowrap = 2131231959;
    public static final int off = 2131231966;
    public static final int ok_btn = 2131231969;
    public static final int on = 2131231970;
    public static final int packed = 2131232039;
    public static final int parent = 2131232046;
    public static final int parentPanel = 2131232048;
    public static final int parentRelative = 2131232049;
    /**
     * passFragmentContainerFl and passLoginLl take 2131232055 and 2131232056. Then 2131232057 is
     * skipped before passTitleTv (2131232058), which opens an unbroken run up to password_part at
     * 2131232063.
     */
    public static final int passFragmentContainerFl = 2131232055;
    public static final int passLoginLl = 2131232056;
    public static final int passTitleTv = 2131232058;
    public static final int pass_btn_right = 2131232059;
    public static final int password_edit = 2131232060;
    public static final int password_eye = 2131232061;
    public static final int password_icon = 2131232062;
    public static final int password_part = 2131232063;
    public static final int path = 2131232065;
    public static final int pathRelative = 2131232066;
    public static final int percent = 2131232078;
    public static final int personal_duty_edit = 2131232082;
    public static final int personal_duty_part = 2131232083;
    public static final int personal_duty_title = 2131232084;
    public static final int personal_num_part = 2131232085;
    public static final int personal_num_title = 2131232086;
    public static final int phoneRv = 2131232089;
    public static final int phone_message_btn = 2131232091;
    /**
     * The eight names from phone_message_btn to phone_num_title fill 2131232091 to 2131232098
     * without a gap, after phoneRv at 2131232089.
     */
    public static final int phone_message_hint = 2131232092;
    public static final int phone_message_input_part = 2131232093;
    public static final int phone_message_part = 2131232094;
    public static final int phone_message_title_part = 2131232095;
    public static final int phone_message_view = 2131232096;
    public static final int phone_num_part = 2131232097;
    public static final int phone_num_title = 2131232098;
    public static final int position = 2131232114;
    public static final int postLayout = 2131232116;
    public static final int progress_circular = 2131232169;
    public static final int progress_horizontal = 2131232170;
    public static final int pwdPrivacySelectIv = 2131232185;
    public static final int radio = 2131232189;
    public static final int rectangles = 2131232219;
    public static final int refresh_part = 2131232234;
    public static final int resetPwdTv = 2131232258;
    public static final int reverseSawtooth = 2131232264;
    public static final int right = 2131232266;
    public static final int right_icon = 2131232272;
    public static final int right_side = 2131232273;
    public static final int rl_captcha = 2131232276;
    public static final int row = 2131232293;
    public static final int row_reverse = 2131232294;
    public static final int sawtooth = 2131232306;
    public static final int screen = 2131232342;
    public static final int scrollIndicatorDown = 2131232347;
    public static final int scrollIndicatorUp = 2131232348;
    public static final int scrollView = 2131232349;
    /**
     * The ten search_ names occupy 2131232363 to 2131232372 without a gap, ordered by name, so
     * search_badge is lowest and search_voice_btn highest.
     */
    public static final int search_badge = 2131232363;
    public static final int search_bar = 2131232364;
    public static final int search_button = 2131232365;
    public static final int search_close_btn = 2131232366;
    public static final int search_edit_frame = 2131232367;
    public static final int search_go_btn = 2131232368;
    public static final int search_mag_icon = 2131232369;
    public static final int search_plate = 2131232370;
    public static final int search_src_text = 2131232371;
    public static final int search_voice_btn = 2131232372;
    public static final int select_dialog_listview = 2131232386;
    public static final int shortcut = 2131232408;
    /**
     * The six shunfeng names take 2131232415 to 2131232420 in a row. shunfengCASLoginLl comes
     * first because upper-case 'C' precedes 'L'.
     */
    public static final int shunfengCASLoginLl = 2131232415;
    public static final int shunfengLoginIndicatorView = 2131232416;
    public static final int shunfengLoginTitleLl = 2131232417;
    public static final int shunfengLoginTitleTv = 2131232418;
    public static final int shunfengPwdEt = 2131232419;
    public static final int shunfengUserNameEt = 2131232420;
    public static final int sin = 2131232430;
    public static final int smsPrivacySelectIv = 2131232450;
    public static final int space_around = 2131232459;
    public static final int space_between = 2131232460;
    public static final int space_evenly = 2131232461;
    public static final int spacer = 2131232462;
    public static final int spline = 2131232467;
    public static final int split_action_bar = 2131232469;
    public static final int spread = 2131232470;
    public static final int spread_inside = 2131232471;
    public static final int square = 2131232472;
    public static final int src_atop = 2131232473;
    public static final int src_in = 2131232474;
    public static final int src_over = 2131232475;
    /**
     * start and its longer forms startHorizontal, startPhoneTv and startVertical come in that
     * order, with start first as a prefix. Their values are spread out all the same: 2131232477,
     * 2131232480, 2131232484 and 2131232490.
     */
    public static final int standard = 2131232476;
    public static final int start = 2131232477;
    public static final int startHorizontal = 2131232480;
    public static final int startPhoneTv = 2131232484;
    public static final int startVertical = 2131232490;
    public static final int staticLayout = 2131232494;
    public static final int staticPostLayout = 2131232495;
    public static final int statusbarutil_fake_status_bar_view = 2131232518;
    public static final int statusbarutil_translucent_view = 2131232519;
    public static final int stop = 2131232520;
    public static final int stretch = 2131232522;
    public static final int submenuarrow = 2131232532;
    public static final int submit_area = 2131232534;
    /**
     * Reading swipeVerificationWebView from another class compiles to the literal 2131232547 in
     * that class, not a field lookup. If this value is edited, any class that is not rebuilt keeps
     * the old number.
     */
    public static final int swipeVerificationWebView = 2131232547;
    public static final int tabMode = 2131232555;
    /**
     * The tag_ values skip as they go: four in a row from 2131232559 to 2131232562, then
     * 2131232566, 2131232568, 2131232569 and 2131232570.
     */
    public static final int tag_accessibility_actions = 2131232559;
    public static final int tag_accessibility_clickable_spans = 2131232560;
    public static final int tag_accessibility_heading = 2131232561;
    public static final int tag_accessibility_pane_title = 2131232562;
    public static final int tag_screen_reader_focusable = 2131232566;
    public static final int tag_transition_group = 2131232568;
    public static final int tag_unhandled_key_event_manager = 2131232569;
    public static final int tag_unhandled_key_listeners = 2131232570;
    public static final int text = 2131232601;
    public static final int text2 = 2131232602;
    public static final int textSpacerNoButtons = 2131232604;
    public static final int textSpacerNoTitle = 2131232605;
    public static final int time = 2131232623;
    public static final int title = 2131232632;
    public static final int titleDividerNoCustom = 2131232638;
    public static final int titleView = 2131232643;
    public static final int title_message_part = 2131232645;
    public static final int title_part = 2131232646;
    public static final int title_template = 2131232647;
    public static final int top = 2131232654;
    public static final int topPanel = 2131232658;
    public static final int top_bar = 2131232660;
    public static final int triangle = 2131232685;
    public static final int tv_code = 2131232741;
    public static final int tv_content = 2131232742;
    public static final int tv_error = 2131232753;
    public static final int tv_loading = 2131232756;
    public static final int tv_phone = 2131232764;
    public static final int tv_protocol_url = 2131232767;
    public static final int tv_pwd_rule = 2131232768;
    public static final int tv_title = 2131232773;
    public static final int txt_error = 2131232783;
    public static final int txt_privacy = 2131232784;
    public static final int unchecked = 2131232789;
    public static final int uniform = 2131232792;
    public static final int up = 2131232800;
    /**
     * user_operation_part and the three username_ names hold 2131232816 to 2131232819.
     * user_operation_part is first because '_' sorts before 'n'.
     */
    public static final int user_operation_part = 2131232816;
    public static final int username_edit = 2131232817;
    public static final int username_icon = 2131232818;
    public static final int username_part = 2131232819;
    public static final int v_seperate = 2131232823;
    public static final int verification_code = 2131232829;
    public static final int verify_code_input = 2131232830;
    public static final int verify_code_sent_btn = 2131232831;
    public static final int view_month_day = 2131232843;
    public static final int view_year_month = 2131232852;
    public static final int visible = 2131232857;
    /**
     * webView (2131232914) and webview (2131232915) differ only in the case of one letter. Java
     * names are case-sensitive, so these are two ids, and writing the wrong case still compiles
     * but yields the neighbouring value.
     */
    public static final int webView = 2131232914;
    public static final int webview = 2131232915;
    public static final int webview_part = 2131232917;
    public static final int wrap = 2131232933;
    public static final int wrap_content = 2131232934;
    public static final int wrap_reverse = 2131232935;
    public static final int yearEdit = 2131232943;
    /**
     * yearText holds the largest value, 2131232944, which is 2216 above NO_DEBUG, the smallest. It
     * is 16250703 below Integer.MAX_VALUE (2147483647), so every constant here is a positive int.
     */
    public static final int yearText = 2131232944;
}
