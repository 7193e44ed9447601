/*
 * Holds named int constants, one per string id, for other code to read by name; the class has only
 * static final fields and no methods, so nothing here runs or keeps state. Each initializer is a
 * plain literal, which makes every field a compile-time constant. Java copies the number into each
 * class that reads it, so a changed value reaches those classes only when they are recompiled, and
 * the fields may serve as switch case labels. The values are all distinct and rise strictly from
 * the first field to the last, in declaration order.
 */
package app.alritra.resources;

/** a holder for string resource ids */
public final class StringRes {
  /**
   * Within the abc_ fields the ids follow the text order of the names. For example,
   * abc_action_bar_up_description, which sorts right after this field, is 2131689473, exactly one
   * more.
   */
  public static final int abc_action_bar_home_description = 2131689472;

  public static final int abc_action_bar_up_description = 2131689473;

  public static final int abc_action_menu_overflow_description = 2131689474;

  public static final int abc_action_mode_done = 2131689475;

  public static final int abc_activity_chooser_view_see_all = 2131689476;

  public static final int abc_activitychooserview_choose_application = 2131689477;

  /**
   * abc_capital_off and abc_capital_on differ only after a shared prefix, and "off" sorts before
   * "on". That is why off holds the smaller id, 2131689478, against 2131689479.
   */
  public static final int abc_capital_off = 2131689478;

  public static final int abc_capital_on = 2131689479;

  /**
   * No field in this class holds the ten values 2131689480 through 2131689489. Adding 1 to
   * abc_capital_on gives a number that no name here refers to.
   */
  public static final int abc_search_hint = 2131689490;

  public static final int abc_searchview_description_clear = 2131689491;

  public static final int abc_searchview_description_query = 2131689492;

  public static final int abc_searchview_description_search = 2131689493;

  public static final int abc_searchview_description_submit = 2131689494;

  public static final int abc_searchview_description_voice = 2131689495;

  public static final int abc_shareactionprovider_share_with = 2131689496;

  public static final int abc_shareactionprovider_share_with_application = 2131689497;

  /**
   * Last of the seventeen abc_ fields. Their ids span 2131689472 to 2131689498, which is 27
   * values, so the gap before abc_search_hint accounts for the ten that are unused here.
   */
  public static final int abc_toolbar_collapse_description = 2131689498;

  /**
   * The three fields from here to character_counter_pattern stand apart from their neighbours.
   * This one sits 58 above abc_toolbar_collapse_description, and the next two follow 40 and then
   * 60 further on (2131689596, 2131689656).
   */
  public static final int appbar_scrolling_view_behavior = 2131689556;

  public static final int bottom_sheet_behavior = 2131689596;

  /**
   * The next field, alritra_allow_car_pool at 2131690091, is 435 above this value. Nothing here
   * lies between them.
   */
  public static final int character_counter_pattern = 2131689656;

  /**
   * From here to alritra_width, the alritra_ ids run without gaps, from 2131690091 to 2131690262.
   * That is 172 values for 172 fields.
   */
  public static final int alritra_allow_car_pool = 2131690091;

  /**
   * The alritra_allow_ ids run in name order, car_pool through tunnels, over 2131690091 to
   * 2131690098. That order is alphabetical, not grouped by kind of road.
   */
  public static final int alritra_allow_car_shuttle = 2131690092;

  public static final int alritra_allow_dirt_roads = 2131690093;

  public static final int alritra_allow_ferries = 2131690094;

  public static final int alritra_allow_highways = 2131690095;

  public static final int alritra_allow_parks = 2131690096;

  public static final int alritra_allow_toll_roads = 2131690097;

  public static final int alritra_allow_tunnels = 2131690098;

  public static final int alritra_arrive = 2131690099;

  public static final int alritra_arrive_at = 2131690100;

  public static final int alritra_avoid_long_term_closures = 2131690101;

  public static final int alritra_balanced = 2131690102;

  public static final int alritra_bike = 2131690103;

  public static final int alritra_bullet = 2131690104;

  public static final int alritra_cancel = 2131690105;

  public static final int alritra_car = 2131690106;

  public static final int alritra_combustible = 2131690107;

  public static final int alritra_corrosive = 2131690108;

  /**
   * alritra_days, alritra_days_hours, alritra_hours, alritra_hours_minutes, alritra_minutes and
   * alritra_seconds are scattered through the block by name (2131690109, 2131690110, 2131690147,
   * 2131690148, 2131690203, 2131690228). No fixed offset leads from one time unit to the next.
   */
  public static final int alritra_days = 2131690109;

  public static final int alritra_days_hours = 2131690110;

  public static final int alritra_depart = 2131690111;

  public static final int alritra_depart_at = 2131690112;

  public static final int alritra_disable = 2131690113;

  public static final int alritra_disabled = 2131690114;

  public static final int alritra_distance_value_with_unit = 2131690115;

  public static final int alritra_done = 2131690116;

  public static final int alritra_drag_waypoint = 2131690117;

  public static final int alritra_drag_waypoint_button = 2131690118;

  public static final int alritra_duration = 2131690119;

  public static final int alritra_enabled = 2131690120;

  public static final int alritra_estimated_arrival = 2131690121;

  /**
   * The eighteen alritra_exception_ fields share one prefix, so they sit together as consecutive
   * ids from 2131690122 to 2131690139.
   */
  public static final int alritra_exception_attribute_invalid = 2131690122;

  public static final int alritra_exception_custom_view_not_available = 2131690123;

  public static final int alritra_exception_date_null = 2131690124;

  public static final int alritra_exception_label_null = 2131690125;

  public static final int alritra_exception_labels_null = 2131690126;

  public static final int alritra_exception_maneuver_pos_invalid = 2131690127;

  public static final int alritra_exception_maneuvres_null = 2131690128;

  public static final int alritra_exception_out_of_index_range = 2131690129;

  public static final int alritra_exception_route_null = 2131690130;

  public static final int alritra_exception_route_options_null = 2131690131;

  public static final int alritra_exception_routes_null = 2131690132;

  public static final int alritra_exception_sort_order_null = 2131690133;

  public static final int alritra_exception_sort_type_null = 2131690134;

  public static final int alritra_exception_time_type_null = 2131690135;

  public static final int alritra_exception_waypoint_entry_null = 2131690136;

  public static final int alritra_exception_waypoint_exceed_max = 2131690137;

  public static final int alritra_exception_waypoint_fail_min = 2131690138;

  /**
   * alritra_exception_waypoint_fail_min and alritra_exception_waypoint_failing_min are two
   * separate constants, 2131690138 and this one at 2131690139. Each name maps to its own id.
   */
  public static final int alritra_exception_waypoint_failing_min = 2131690139;

  public static final int alritra_explosive = 2131690140;

  public static final int alritra_fastest = 2131690141;

  public static final int alritra_flammable = 2131690142;

  public static final int alritra_gas = 2131690143;

  public static final int alritra_harmful_to_water = 2131690144;

  public static final int alritra_hazardous_materials_title = 2131690145;

  public static final int alritra_height = 2131690146;

  public static final int alritra_hours = 2131690147;

  public static final int alritra_hours_minutes = 2131690148;

  public static final int alritra_incl = 2131690149;

  public static final int alritra_incl_traffic_delay = 2131690150;

  public static final int alritra_including = 2131690151;

  public static final int alritra_length = 2131690152;

  public static final int alritra_limited_weight = 2131690153;

  public static final int alritra_maneuver_arrive_at_02y = 2131690154;

  public static final int alritra_maneuver_continue = 2131690155;

  public static final int alritra_maneuver_end = 2131690156;

  public static final int alritra_maneuver_enter_car_shuttle_train = 2131690157;

  public static final int alritra_maneuver_enter_ferry = 2131690158;

  public static final int alritra_maneuver_enter_highway = 2131690159;

  public static final int alritra_maneuver_exit = 2131690160;

  public static final int alritra_maneuver_exit_directions_towards = 2131690161;

  public static final int alritra_maneuver_head_to = 2131690162;

  public static final int alritra_maneuver_leave_highway = 2131690163;

  /**
   * The eight orientation ids, 2131690164 to 2131690171, follow alphabetical order: east, north,
   * north_east, north_west, south, south_east, south_west, west. North is east plus 1, so stepping
   * around a compass from this value does not give the matching ids.
   */
  public static final int alritra_maneuver_orientation_east = 2131690164;

  public static final int alritra_maneuver_orientation_north = 2131690165;

  public static final int alritra_maneuver_orientation_north_east = 2131690166;

  public static final int alritra_maneuver_orientation_north_west = 2131690167;

  public static final int alritra_maneuver_orientation_south = 2131690168;

  public static final int alritra_maneuver_orientation_south_east = 2131690169;

  public static final int alritra_maneuver_orientation_south_west = 2131690170;

  public static final int alritra_maneuver_orientation_west = 2131690171;

  public static final int alritra_maneuver_pt_change = 2131690172;

  public static final int alritra_maneuver_pt_change_at = 2131690173;

  public static final int alritra_maneuver_pt_get_on_here = 2131690174;

  public static final int alritra_maneuver_pt_stopover = 2131690175;

  public static final int alritra_maneuver_pt_travel_start = 2131690176;

  public static final int alritra_maneuver_pt_walk = 2131690177;

  public static final int alritra_maneuver_road_name_divider = 2131690178;

  public static final int alritra_maneuver_turn_keep_left = 2131690179;

  public static final int alritra_maneuver_turn_keep_middle = 2131690180;

  public static final int alritra_maneuver_turn_keep_right = 2131690181;

  public static final int alritra_maneuver_turn_left = 2131690182;

  public static final int alritra_maneuver_turn_right = 2131690183;

  /**
   * The twelve roundabout exit ids run from 2131690184 to 2131690195 in the text order of their
   * names. So exit_10 is exit_1 plus 1, and exit_2 is exit_1 plus 4 (2131690188). An exit number n
   * cannot be turned into its id by adding n minus 1 to this value.
   */
  public static final int alritra_maneuver_turn_roundabout_exit_1 = 2131690184;

  public static final int alritra_maneuver_turn_roundabout_exit_10 = 2131690185;

  public static final int alritra_maneuver_turn_roundabout_exit_11 = 2131690186;

  public static final int alritra_maneuver_turn_roundabout_exit_12 = 2131690187;

  public static final int alritra_maneuver_turn_roundabout_exit_2 = 2131690188;

  public static final int alritra_maneuver_turn_roundabout_exit_3 = 2131690189;

  public static final int alritra_maneuver_turn_roundabout_exit_4 = 2131690190;

  public static final int alritra_maneuver_turn_roundabout_exit_5 = 2131690191;

  public static final int alritra_maneuver_turn_roundabout_exit_6 = 2131690192;

  public static final int alritra_maneuver_turn_roundabout_exit_7 = 2131690193;

  public static final int alritra_maneuver_turn_roundabout_exit_8 = 2131690194;

  /**
   * exit_9 sorts last among the exits and holds 2131690195, which is exit_1 plus 11. The digit 9
   * comes after the 1-prefixed names 10, 11 and 12.
   */
  public static final int alritra_maneuver_turn_roundabout_exit_9 = 2131690195;

  public static final int alritra_maneuver_turn_sharply_left = 2131690196;

  public static final int alritra_maneuver_turn_sharply_right = 2131690197;

  public static final int alritra_maneuver_turn_slightly_left = 2131690198;

  public static final int alritra_maneuver_turn_slightly_right = 2131690199;

  public static final int alritra_maneuver_uturn = 2131690200;

  /**
   * The two maneuverpanel_ names sort after every maneuver_ name because "p" follows "_". That
   * places them at 2131690201 and 2131690202, right after alritra_maneuver_uturn.
   */
  public static final int alritra_maneuverpanel_nodata = 2131690201;

  public static final int alritra_maneuverpanel_updating = 2131690202;

  public static final int alritra_minutes = 2131690203;

  public static final int alritra_next_maneuver = 2131690204;

  public static final int alritra_no_maneuver_found = 2131690205;

  public static final int alritra_no_traffic_delays = 2131690206;

  public static final int alritra_none = 2131690207;

  public static final int alritra_number_of_trailers = 2131690208;

  public static final int alritra_ok = 2131690209;

  public static final int alritra_optimal = 2131690210;

  public static final int alritra_options = 2131690211;

  public static final int alritra_organic = 2131690212;

  public static final int alritra_other = 2131690213;

  public static final int alritra_pedestrian = 2131690214;

  public static final int alritra_poison = 2131690215;

  public static final int alritra_poisonous = 2131690216;

  public static final int alritra_radioactive = 2131690217;

  public static final int alritra_remove = 2131690218;

  public static final int alritra_remove_waypoint = 2131690219;

  public static final int alritra_remove_waypoint_button = 2131690220;

  public static final int alritra_route_results_title = 2131690221;

  public static final int alritra_route_type_title = 2131690222;

  public static final int alritra_routing_options_title = 2131690223;

  /**
   * The rp_ ids are consecutive: from 2131690224, to 2131690225 and via 2131690226. Here the name
   * order puts via last even though it is not the final point of a route.
   */
  public static final int alritra_rp_from = 2131690224;

  public static final int alritra_rp_to = 2131690225;

  public static final int alritra_rp_via = 2131690226;

  public static final int alritra_scooter = 2131690227;

  public static final int alritra_seconds = 2131690228;

  public static final int alritra_selected = 2131690229;

  public static final int alritra_set = 2131690230;

  public static final int alritra_shortest = 2131690231;

  public static final int alritra_speed = 2131690232;

  public static final int alritra_speed_limit = 2131690233;

  public static final int alritra_tab_icon = 2131690234;

  public static final int alritra_traffic = 2131690235;

  public static final int alritra_traffic_blocked = 2131690236;

  public static final int alritra_transport_mode = 2131690237;

  public static final int alritra_truck = 2131690238;

  public static final int alritra_truck_options_title = 2131690239;

  public static final int alritra_truck_type = 2131690240;

  public static final int alritra_truck_type_tractor = 2131690241;

  public static final int alritra_truck_type_truck = 2131690242;

  /**
   * The four tunnel category ids are consecutive, 2131690243 to 2131690246. The letters b to e
   * sort in their own order, so cat_c is cat_b plus 1, and so on to cat_e.
   */
  public static final int alritra_tunnel_cat_b = 2131690243;

  public static final int alritra_tunnel_cat_c = 2131690244;

  public static final int alritra_tunnel_cat_d = 2131690245;

  public static final int alritra_tunnel_cat_e = 2131690246;

  public static final int alritra_tunnels_allowed_title = 2131690247;

  public static final int alritra_undefined = 2131690248;

  /**
   * The seven alritra_unit_ ids, 2131690249 to 2131690255, mix distance and speed units in name
   * order: foot, kilometer, km_per_h, meter, mile, miles_per_hour, yard.
   */
  public static final int alritra_unit_foot = 2131690249;

  public static final int alritra_unit_kilometer = 2131690250;

  public static final int alritra_unit_km_per_h = 2131690251;

  public static final int alritra_unit_meter = 2131690252;

  public static final int alritra_unit_mile = 2131690253;

  public static final int alritra_unit_miles_per_hour = 2131690254;

  public static final int alritra_unit_yard = 2131690255;

  public static final int alritra_userposition_search = 2131690256;

  public static final int alritra_value_not_available = 2131690257;

  public static final int alritra_violate_truck_options = 2131690258;

  public static final int alritra_waypoint_current_location = 2131690259;

  public static final int alritra_waypoint_select_location = 2131690260;

  public static final int alritra_weight_per_axle = 2131690261;

  public static final int alritra_width = 2131690262;

  /**
   * After alritra_width the ids jump to 2131690408. The last two fields jump again, to 2131690646
   * and 2131690710.
   */
  public static final int password_toggle_content_description = 2131690408;

  /**
   * The five fields from password_toggle_content_description to path_password_strike_through are
   * consecutive ids, 2131690408 through 2131690412.
   */
  public static final int path_password_eye = 2131690409;

  public static final int path_password_eye_mask_strike_through = 2131690410;

  public static final int path_password_eye_mask_visible = 2131690411;

  public static final int path_password_strike_through = 2131690412;

  /**
   * search_menu_title is 234 above path_password_strike_through. No field here names a value in
   * between.
   */
  public static final int search_menu_title = 2131690646;

  /**
   * At 2131690710 this is the largest id in the class, 64 above search_menu_title. It leaves
   * 15792937 below the int maximum of 2147483647, so any sum with an id here that adds more than
   * that overflows.
   */
  public static final int status_bar_notification_info_overflow = 2131690710;
}
