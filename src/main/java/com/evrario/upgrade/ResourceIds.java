/*
 * Holds named int identifiers as public static final fields that other code reads by name; there
 * are no methods and no instance state. Most fields take a literal in their declaration, while ten
 * are left blank and assigned once in the static initializer at the end. Across declaration order
 * the values strictly increase, so no two fields share a value.
 */
package com.evrario.upgrade;

/**
 * Final, with only the implicit public constructor; an instance would carry nothing, since every
 * field is static.
 */
public final class ResourceIds {
    /**
     * A final int field initialised with a literal is a compile-time constant: javac copies the
     * value into each class that reads it, so a changed value only reaches those readers after
     * they are recompiled. Such fields can also serve as switch case labels.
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
    /**
     * The values are not consecutive, as the step from 2131230815 to 2131230818 shows, so one
     * identifier cannot be derived from another by arithmetic.
     */
    public static final int add = 2131230818;
    public static final int alertTitle = 2131230852;
    public static final int async = 2131230877;
    public static final int blocking = 2131230925;
    public static final int bottom = 2131230931;
    /**
     * Blank final with no initializer here, so it is not a compile-time constant and readers load
     * it at run time; it cannot be a switch case label, and the compiler requires the static block
     * to assign it exactly once.
     */
    public static final int btnCancel;
    public static final int btnConfirmFirst;
    public static final int btnConfirmSecond;
    public static final int buttonPanel = 2131231008;
    public static final int checkbox = 2131231104;
    public static final int chronometer = 2131231124;
    public static final int content = 2131231194;
    public static final int contentPanel = 2131231199;
    public static final int custom = 2131231221;
    public static final int customPanel = 2131231257;
    public static final int decor_content_parent = 2131231288;
    public static final int default_activity_button = 2131231290;
    public static final int edit_query = 2131231417;
    public static final int end = 2131231432;
    public static final int expand_activities_button = 2131231489;
    public static final int expanded_menu = 2131231491;
    public static final int firstBottomWrapper = 2131231543;
    public static final int forever = 2131231554;
    public static final int gone = 2131231569;
    public static final int group_divider = 2131231581;
    public static final int home = 2131231627;
    public static final int icon = 2131231637;
    public static final int icon_group = 2131231646;
    public static final int image = 2131231651;
    public static final int info = 2131231669;
    public static final int invisible = 2131231691;
    public static final int italic = 2131231696;
    public static final int left = 2131231752;
    public static final int line1 = 2131231776;
    public static final int line3 = 2131231777;
    public static final int listMode = 2131231787;
    public static final int list_item = 2131231790;
    public static final int message = 2131231868;
    public static final int multiply = 2131231925;
    public static final int none = 2131231952;
    public static final int normal = 2131231953;
    public static final int notification_background = 2131231956;
    public static final int notification_main_column = 2131231957;
    public static final int notification_main_column_container = 2131231958;
    public static final int packed = 2131232039;
    public static final int parent = 2131232046;
    public static final int parentPanel = 2131232048;
    public static final int percent = 2131232078;
    /**
     * Also a blank final set in the static block; its value 2131232166 falls between percent and
     * progress_circular, keeping the rising order.
     */
    public static final int progressBar;
    public static final int progress_circular = 2131232169;
    public static final int progress_horizontal = 2131232170;
    public static final int radio = 2131232189;
    public static final int right = 2131232266;
    public static final int right_icon = 2131232272;
    public static final int right_side = 2131232273;
    public static final int screen = 2131232342;
    public static final int scrollIndicatorDown = 2131232347;
    public static final int scrollIndicatorUp = 2131232348;
    public static final int scrollView = 2131232349;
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
    public static final int secondBottomWrapper = 2131232373;
    public static final int select_dialog_listview = 2131232386;
    public static final int shortcut = 2131232408;
    /**
     * Blank final like btnCancel; reading it from another class triggers initialization of this
     * class if that has not yet happened, which reading a literal-initialised constant does not.
     */
    public static final int slContentWrapper;
    public static final int spacer = 2131232462;
    public static final int split_action_bar = 2131232469;
    public static final int spread = 2131232470;
    public static final int spread_inside = 2131232471;
    public static final int src_atop = 2131232473;
    public static final int src_in = 2131232474;
    public static final int src_over = 2131232475;
    public static final int start = 2131232477;
    public static final int submenuarrow = 2131232532;
    public static final int submit_area = 2131232534;
    public static final int tabMode = 2131232555;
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
    public static final int title_template = 2131232647;
    public static final int top = 2131232654;
    public static final int topPanel = 2131232658;
    /**
     * First of four blank finals in a row; a read that happens before the static block has run,
     * such as from a static initializer caught in an initialization cycle, would see 0.
     */
    public static final int tvContent;
    public static final int tvProgress;
    public static final int tvTitle;
    public static final int tvVersionName;
    public static final int uniform = 2131232792;
    public static final int up = 2131232800;
    public static final int viewButtonMargin = 2131232834;
    /**
     * Last blank final; the static block assigns it too, giving ten assignments for the ten blank
     * fields.
     */
    public static final int viewMask;
    public static final int wrap = 2131232933;
    public static final int wrap_content = 2131232934;

    static {
        // Runs once when the class is initialised; each blank final must be assigned here exactly
        // once, and because no assignment reads another field, their order does not matter.
        btnCancel = 2131230973;
        btnConfirmFirst = 2131230978;
        btnConfirmSecond = 2131230979;
        progressBar = 2131232166;
        slContentWrapper = 2131232446;
        tvContent = 2131232703;
        tvProgress = 2131232723;
        tvTitle = 2131232730;
        tvVersionName = 2131232733;
        viewMask = 2131232837;
    }
}
