/*
 * Holds a fixed table of named int identifiers and has no methods. Most fields get their value as
 * a compile-time constant in the declaration, while a smaller group is declared blank and assigned
 * once in the static initializer at the end. The two groups behave differently for code that reads
 * them: constants are copied into callers at compile time, whereas the statically assigned fields
 * are read from this class at run time, after it has been initialized.
 */
package e.b.a;

/**
 * Only static fields are declared, so the class is used through its field names and holds no
 * instance state. Java still supplies a default constructor, since none is declared.
 */
public final class ViewIds {
    /**
     * Every literal here is positive and below the int maximum of 2147483647, so each fits an int
     * without a suffix. The values are not consecutive: activity_chooser_view_content is
     * 2131230815 and add is 2131230818, so code must not step from one identifier to the next by
     * adding one.
     */
    public static final int action0 = 2131230796;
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
    public static final int afterNextManeuverContainer = 2131230843;
    public static final int afterNextManeuverStreetName = 2131230844;
    public static final int alertTitle = 2131230852;
    public static final int ascending = 2131230876;
    public static final int async = 2131230877;
    public static final int auto = 2131230878;
    public static final int barrier = 2131230902;
    public static final int blocking = 2131230925;
    public static final int boolean_item_label = 2131230928;
    public static final int boolean_item_value = 2131230929;
    public static final int bottom = 2131230931;
    /**
     * Declared without a value, so this is a blank final that the static block must assign exactly
     * once. It is not a compile-time constant, which means it cannot be a switch case label or an
     * annotation element value, unlike neighbours such as bottom or buttonPanel.
     */
    public static final int busyStateProgressBar;
    /**
     * buttonPanel is 2131231008, one more than the 2131231007 the static block gives
     * busyStateProgressBar, so declaration-time and static-block values interleave in one
     * sequence.
     */
    public static final int buttonPanel = 2131231008;
    public static final int cancel_action = 2131231040;
    public static final int center = 2131231084;
    public static final int chains = 2131231088;
    public static final int checkbox = 2131231104;
    public static final int chronometer = 2131231124;
    public static final int container = 2131231191;
    public static final int contentPanel = 2131231199;
    public static final int coordinator = 2131231205;
    public static final int custom = 2131231221;
    public static final int customPanel = 2131231257;
    public static final int decor_content_parent = 2131231288;
    /**
     * defaultViewText receives 2131231289 in the static block, which sits between
     * decor_content_parent at 2131231288 and default_activity_button at 2131231290.
     */
    public static final int defaultViewText;
    public static final int default_activity_button = 2131231290;
    /**
     * desc_arrival through descending form a run of seven consecutive values, from 2131231330 to
     * 2131231336.
     */
    public static final int desc_arrival = 2131231330;
    public static final int desc_bar = 2131231331;
    public static final int desc_details = 2131231332;
    public static final int desc_time = 2131231333;
    public static final int desc_traffic_warning = 2131231334;
    public static final int desc_type_icon = 2131231335;
    public static final int descending = 2131231336;
    public static final int design_bottom_sheet = 2131231337;
    public static final int design_menu_item_action_area = 2131231338;
    public static final int design_menu_item_action_area_stub = 2131231339;
    public static final int design_menu_item_text = 2131231340;
    public static final int design_navigation_view = 2131231341;
    public static final int dimensions = 2131231361;
    public static final int direct = 2131231362;
    public static final int distance = 2131231367;
    /**
     * distanceView is 2131231371 once the static block runs. distance, declared above with
     * 2131231367, is a separate constant and is inlined wherever it is used.
     */
    public static final int distanceView;
    public static final int dot = 2131231392;
    public static final int drag_icon;
    public static final int duration = 2131231411;
    public static final int edit_query = 2131231417;
    public static final int end = 2131231432;
    public static final int end_padder = 2131231445;
    public static final int eta = 2131231471;
    public static final int expand_activities_button = 2131231489;
    public static final int expanded_menu = 2131231491;
    public static final int extraIconView;
    public static final int fill = 2131231533;
    public static final int fixed = 2131231547;
    public static final int forever = 2131231554;
    public static final int ghost_view = 2131231566;
    public static final int gone = 2131231569;
    /**
     * The seven guidance_ identifiers run from 2131231585 to 2131231591 without gaps.
     */
    public static final int guidance_arrival_info_container = 2131231585;
    public static final int guidance_current_speed_container = 2131231586;
    public static final int guidance_current_speed_unit = 2131231587;
    public static final int guidance_current_speed_value = 2131231588;
    public static final int guidance_current_street_text = 2131231589;
    public static final int guidance_current_street_view = 2131231590;
    public static final int guidance_speed_limit_container = 2131231591;
    public static final int home = 2131231627;
    public static final int icon = 2131231637;
    public static final int icon_group = 2131231646;
    public static final int image = 2131231651;
    public static final int info = 2131231669;
    /**
     * infoView1 and infoView2 are assigned 2131231672 and 2131231673 in the static block. They are
     * adjacent values, like line1 and line3 at 2131231776 and 2131231777.
     */
    public static final int infoView1;
    public static final int infoView2;
    public static final int invisible = 2131231691;
    public static final int italic = 2131231696;
    public static final int item_touch_helper_previous_elevation = 2131231706;
    public static final int largeLabel = 2131231744;
    public static final int layer_background = 2131231745;
    public static final int layer_foreground = 2131231746;
    public static final int left = 2131231752;
    public static final int line1 = 2131231776;
    public static final int line3 = 2131231777;
    public static final int listMode = 2131231787;
    public static final int list_item = 2131231790;
    /**
     * These five maneuver view fields all take their values in the static block. maneuverIconView
     * gets 2131231848, and the four snake_case ones get 2131231850 through 2131231853.
     */
    public static final int maneuverIconView;
    public static final int maneuver_address_view;
    public static final int maneuver_distance_view;
    public static final int maneuver_icon_view;
    public static final int maneuver_instruction_view;
    public static final int margin = 2131231857;
    public static final int masked = 2131231860;
    public static final int media_actions = 2131231862;
    public static final int message = 2131231868;
    public static final int mini = 2131231879;
    public static final int multiple_item_label = 2131231923;
    public static final int multiple_item_value = 2131231924;
    public static final int multiply = 2131231925;
    public static final int navigation_header_container = 2131231935;
    /**
     * Unlike maneuverIconView, nextManeuverDistance and nextManeuverIconView have constant
     * initializers. Changing their literals therefore needs every class that reads them to be
     * recompiled before the new value takes effect.
     */
    public static final int nextManeuverDistance = 2131231944;
    public static final int nextManeuverIconView = 2131231945;
    public static final int none = 2131231952;
    public static final int normal = 2131231953;
    public static final int notification_background = 2131231956;
    public static final int notification_main_column = 2131231957;
    public static final int notification_main_column_container = 2131231958;
    public static final int numeric_item_label = 2131231962;
    public static final int numeric_item_value = 2131231963;
    public static final int numeric_item_value_text = 2131231964;
    public static final int packed = 2131232039;
    public static final int parallax = 2131232045;
    public static final int parent = 2131232046;
    public static final int parentPanel = 2131232048;
    public static final int parent_matrix = 2131232052;
    public static final int percent = 2131232078;
    public static final int picker_tab = 2131232103;
    public static final int pin = 2131232106;
    public static final int progress_circular = 2131232169;
    public static final int progress_horizontal = 2131232170;
    public static final int radio = 2131232189;
    /**
     * remove_icon is blank here and set to 2131232252 in the static block. Together with
     * waypoint_label, it completes the fourteen fields assigned that way.
     */
    public static final int remove_icon;
    public static final int right = 2131232266;
    public static final int right_icon = 2131232272;
    public static final int right_side = 2131232273;
    public static final int save_non_transition_alpha = 2131232304;
    public static final int screen = 2131232342;
    public static final int screen1 = 2131232343;
    public static final int screen2 = 2131232344;
    public static final int scrollIndicatorDown = 2131232347;
    public static final int scrollIndicatorUp = 2131232348;
    public static final int scrollView = 2131232349;
    public static final int scrollable = 2131232350;
    /**
     * search_badge through search_voice_btn cover ten consecutive values, 2131232363 to
     * 2131232372.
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
    public static final int single_item_label = 2131232432;
    public static final int single_item_value = 2131232433;
    public static final int smallLabel = 2131232449;
    public static final int snackbar_action = 2131232451;
    public static final int snackbar_text = 2131232452;
    public static final int spacer = 2131232462;
    public static final int speed_limit = 2131232465;
    public static final int spinner_text = 2131232466;
    public static final int split_action_bar = 2131232469;
    public static final int spread = 2131232470;
    public static final int spread_inside = 2131232471;
    public static final int src_atop = 2131232473;
    public static final int src_in = 2131232474;
    public static final int src_over = 2131232475;
    public static final int standard = 2131232476;
    public static final int start = 2131232477;
    public static final int status_bar_latest_event_content = 2131232517;
    public static final int submenuarrow = 2131232532;
    public static final int submit_area = 2131232534;
    public static final int tabMode = 2131232555;
    public static final int tab_layout = 2131232557;
    public static final int tag_transition_group = 2131232568;
    public static final int text = 2131232601;
    public static final int text2 = 2131232602;
    public static final int textSpacerNoButtons = 2131232604;
    public static final int textSpacerNoTitle = 2131232605;
    public static final int textinput_counter = 2131232613;
    public static final int textinput_error = 2131232614;
    public static final int time = 2131232623;
    public static final int title = 2131232632;
    public static final int titleDividerNoCustom = 2131232638;
    public static final int title_template = 2131232647;
    public static final int top = 2131232654;
    public static final int topPanel = 2131232658;
    public static final int totalTime = 2131232668;
    public static final int touch_outside = 2131232671;
    /**
     * The five transition_ identifiers at 2131232675 to 2131232679 are followed directly by the
     * five travel_ identifiers at 2131232680 to 2131232684.
     */
    public static final int transition_current_scene = 2131232675;
    public static final int transition_layout_save = 2131232676;
    public static final int transition_position = 2131232677;
    public static final int transition_scene_layoutid_cache = 2131232678;
    public static final int transition_transform = 2131232679;
    public static final int travel_date = 2131232680;
    public static final int travel_icon = 2131232681;
    public static final int travel_time = 2131232682;
    public static final int travel_time_details = 2131232683;
    public static final int travel_time_text = 2131232684;
    public static final int uniform = 2131232792;
    public static final int up = 2131232800;
    public static final int view_offset_helper = 2131232844;
    public static final int view_pager = 2131232845;
    public static final int visible = 2131232857;
    public static final int waypoint_item_parent = 2131232911;
    /**
     * waypoint_label, assigned 2131232912 below, is one more than waypoint_item_parent's
     * 2131232911.
     */
    public static final int waypoint_label;
    public static final int wrap = 2131232933;
    /**
     * wrap_content closes the constant declarations. All constant fields are set before the static
     * block below runs, because fields initialized with compile-time constants are initialized
     * first during class initialization.
     */
    public static final int wrap_content = 2131232934;

    static {
        // The static block runs once, when the class is first initialized, for example on the
        // first read of any of these fourteen fields; reading a compile-time constant does not
        // trigger it. Each blank final must be assigned exactly once here or the class does not
        // compile, so a new blank field needs a matching line in this block.
        busyStateProgressBar = 2131231007;
        defaultViewText = 2131231289;
        distanceView = 2131231371;
        drag_icon = 2131231404;
        extraIconView = 2131231498;
        infoView1 = 2131231672;
        infoView2 = 2131231673;
        maneuverIconView = 2131231848;
        maneuver_address_view = 2131231850;
        maneuver_distance_view = 2131231851;
        maneuver_icon_view = 2131231852;
        maneuver_instruction_view = 2131231853;
        remove_icon = 2131232252;
        // The order of assignments inside the block does not matter to readers, since nothing in
        // the block reads another field. Every value is in place once initialization finishes.
        waypoint_label = 2131232912;
    }
}
