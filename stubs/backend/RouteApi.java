/*
 * Stand-in for the app's servers: the calls of the other driver/home screens (current task stop options, route detail, in-transit exceptions, truck load and seal history, station filter, search), each reading and changing the store; their seed data is
 * seed-route.json.
 */
package backend;

import static backend.Routes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RouteApi {
    private RouteApi() {
    }

    static void register(Map<String, H> t) {
        // ---- station filter: the chosen stations are flagged in the station list ----
        t.put("/driver/storestation", (st, r, me) -> {
            List<String> ids = List.of(r.p("station_ids").split(","));
            for (JsonElement e : st.list("stations")) e.getAsJsonObject().addProperty("is_selected", ids.contains(s(e.getAsJsonObject(), "station_id")));
            return new JsonPrimitive(true);
        });

        // ---- stop detail (the route list is HomeApi's) ----
        t.put("/driver/sortdetail", (st, r, me) -> {
            JsonObject w = waybill(st, me, need(r, "waybill_id"));
            JsonObject sort = sort(w, need(r, "sort"));
            JsonObject stn = station(st, s(sort, "station_id"));
            JsonArray load = new JsonArray(), unload = new JsonArray(), imgs = new JsonArray(), pods = new JsonArray();
            String podType = "";
            for (JsonObject o : st.all("orders", "waybill_id", s(w, "waybill_id"))) {
                boolean in = s(o, "to_station_id").equals(s(stn, "station_id"));
                if (!in && !s(o, "from_station_id").equals(s(stn, "station_id"))) continue;
                JsonArray done = new JsonArray(), left = new JsonArray();
                for (JsonObject b : st.all("boxes", "order_id", s(o, "order_id"))) {
                    JsonObject box = b.deepCopy();
                    // each SKU of the box as the SKU dialog reads it: its count, and the checked count where the SKU check recorded one
                    List<JsonElement> skus = new ArrayList<>();
                    for (JsonObject k : st.all("skus", "box_code", s(b, "box_code"))) {
                        JsonObject sku = obj("box_id", s(b, "box_code"), "sku_no", s(k, "sku_code"), "sku_name", s(k, "sku_name"), "sku_count", s(k, "sku_num"));
                        if (k.has("checked_num")) sku.addProperty("sku_num", s(k, "checked_num"));
                        skus.add(sku);
                    }
                    box.add("sku_info", arr(skus));
                    (s(b, "status").equals("2") || !in && s(b, "status").equals("1") ? done : left).add(box);
                }
                // the receipt photos handed in with the order here, and its POD tickets
                JsonObject order = obj("order_id", s(o, "order_id"), "sub_order_id", s(o, "sub_order_id"), "customer_order_code", s(o, "customer_order_code"));
                if (!s(o, "sign_in_imgs").isEmpty()) imgs.add(obj("order_list", arr(List.of(order)), "img_list", arr(strings(s(o, "sign_in_imgs").split(",")))));
                for (JsonObject p : st.all("pod_tickets", "order_id", s(o, "order_id"))) {
                    pods.addAll(p.getAsJsonArray("urls"));
                    podType = s(p, "type");
                }
                (in ? unload : load).add(obj("order_id", s(o, "order_id"), "sub_order_id", s(o, "sub_order_id"), "customer_order_code", s(o, "customer_order_code"),
                        "success_delivery_list", done, "fail_delivery_list", left));
            }
            JsonObject basic = obj("is_external", 0, "station_id", s(stn, "station_id"), "station_name", s(stn, "station_name"), "station_address", s(stn, "station_address"),
                    "city_name", s(stn, "city_name"), "waybill_status", s(w, "waybill_status"), "sort_status", s(sort, "sort_status"), "eta", s(sort, "eta"),
                    "ata", s(sort, "ata"), "waybill_id", s(w, "waybill_id"), "lat", s(stn, "parking_lat"), "lng", s(stn, "parking_lng"),
                    "contact_list", arr(List.of(obj("contact_name", s(stn, "station_name"), "contact_phone", s(stn, "phone")))),
                    "configuration", pods.size() == 0 ? null : obj("sign_in_urls", obj("type", podType, "urls", pods)));
            if (!s(sort, "arrive_imgs").isEmpty()) imgs.add(obj("img_list", arr(strings(s(sort, "arrive_imgs").split(",")))));
            return obj("truck", obj("plate_number", s(w, "plate_number")), "basic_detail", basic, "load_order_list", load, "unload_order_list", unload,
                    "exception_info", new JsonArray(), "order_sign_in_imgs", imgs);
        });

        // ---- in-transit exceptions: report, then the log lists it ----
        t.put("/driver/runingtasklist", (st, r, me) -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject w : mine(st, me, "1000", "2000", "3000")) {
                if (!r.p("project_id").isEmpty() && w.has("project_id") && !s(w, "project_id").equals(r.p("project_id"))) continue;
                JsonArray sorts = w.getAsJsonArray("sorts");
                JsonObject a = station(st, s(sorts.get(0).getAsJsonObject(), "station_id")), b = station(st, s(sorts.get(sorts.size() - 1).getAsJsonObject(), "station_id"));
                out.add(obj("waybill_id", s(w, "waybill_id"), "start_station_name", s(a, "station_name"), "start_station_address", s(a, "station_address"),
                        "end_station_name", s(b, "station_name"), "end_station_address", s(b, "station_address")));
            }
            return arr(out);
        });
        t.put("/driver/getwaybillprojectconf", (st, r, me) -> {
            waybill(st, me, need(r, "waybill_id"));
            JsonObject c = st.find("exception_confs", "waybill_id", r.p("waybill_id"));
            return obj("upload_exception", obj("address_required", c == null ? "0" : s(c, "address_required"), "pic_required", c == null ? "0" : s(c, "pic_required")));
        });
        t.put("/driver/backwarehousestation", (st, r, me) -> {
            Map<String, JsonElement> out = new LinkedHashMap<>();
            for (String id : need(r, "waybill_ids").split(",")) {
                for (JsonElement e : waybill(st, me, id.trim()).getAsJsonArray("sorts")) {
                    JsonObject stn = station(st, s(e.getAsJsonObject(), "station_id"));
                    out.put(s(stn, "station_id"), obj("station_id", s(stn, "station_id"), "station_name", s(stn, "station_name"), "station_address", s(stn, "station_address")));
                }
            }
            return arr(new ArrayList<>(out.values()));
        });
        t.put("/driver/reportexceptioninfo", (st, r, me) -> {
            for (JsonElement e : JsonParser.parseString(need(r, "exception_list")).getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject(), info = x.getAsJsonObject("exception_info");
                for (String id : s(x, "waybill_id").split(",")) waybill(st, me, id.trim());
                if (s(info, "exception_type").isEmpty()) throw new Fail(10001, "exception_type is required");
                JsonArray orders = new JsonArray();
                if (info.has("order_list") && info.get("order_list").isJsonArray()) {
                    for (JsonElement oe : info.getAsJsonArray("order_list")) {
                        JsonObject o = st.find("orders", "order_id", s(oe.getAsJsonObject(), "order_id"));
                        orders.add(obj("order_id", s(oe.getAsJsonObject(), "order_id"), "customer_order_code", s(o, "customer_order_code"), "sf_waybill_no", s(o, "sub_order_id")));
                    }
                }
                String stationId = s(info, "station_id");
                st.list("exceptions").add(obj("id", st.nextId("E"), "phone", s(me, "phone"), "type", r.p("type"), "waybill_ids", s(x, "waybill_id"),
                        "status", 0, "happen_time", String.valueOf(System.currentTimeMillis() / 1000), "exception_type", s(info, "exception_type"),
                        "exception_desc", s(info, "exception_desc"), "exception_img_list", info.has("exception_img_list") ? info.get("exception_img_list") : new JsonArray(),
                        "station_address", stationId.isEmpty() ? s(x, "upload_exception_address") : s(station(st, stationId), "station_address"), "order_id_info", orders));
            }
            return null;
        });
        t.put("/driver/taskexceptiondetail", (st, r, me) -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject x : st.all("exceptions", "phone", s(me, "phone"))) {
                if (List.of(s(x, "waybill_ids").split(",")).contains(need(r, "waybill_id"))) out.add(0, x);
            }
            return arr(out);
        });

        // ---- truck load and seal: the checks, and the operation log the two leave ----
        t.put("/driver/checksfvehicleno", (st, r, me) -> {
            String no = need(r, "sf_vehicle_no");
            if (mine(st, me).stream().noneMatch(w -> s(w, "sf_vehicle_no").equals(no))) throw new Fail(20011, "vehicle " + no + " not found");
            return new JsonPrimitive(true);
        });
        t.put("/driver/checksealcarcode", (st, r, me) -> {
            String code = need(r, "seal_car_code");
            for (JsonObject w : st.all("waybills", "", null)) {
                if (List.of(s(w, "seal_code").split(",")).contains(code)) throw new Fail(20012, "seal code " + code + " already used");
            }
            return new JsonPrimitive(true);
        });
        H load = t.get("/driver/loadvehicle"), seal = t.get("/driver/sealvehicle");
        t.put("/driver/loadvehicle", (st, r, me) -> {
            JsonElement res = load.run(st, r, me);
            logOperate(st, me, "1", "sf_vehicle_no", r.p("sf_vehicle_no"), "sf_line_no", r.p("sf_line_no"), "sf_waybill_id", arr(strings(r.p("sf_waybill_ids").split(","))));
            return res;
        });
        t.put("/driver/sealvehicle", (st, r, me) -> {
            JsonElement res = seal.run(st, r, me);
            logOperate(st, me, "2", "sf_vehicle_no", r.p("sf_vehicle_no"), "plate_number", r.p("plate_number"), "seal_vehicle_no", arr(strings(r.p("seal_vehicle_nos").split(","))));
            return res;
        });
        t.put("/driver/getoperatelog", (st, r, me) -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject l : st.all("operate_logs", "phone", s(me, "phone"))) {
                if (s(l, "operate_type").equals(need(r, "operate_type")) && day(l).compareTo(r.p("start_date")) >= 0 && (r.p("end_date").isEmpty() || day(l).compareTo(r.p("end_date")) <= 0)) out.add(0, l);
            }
            return arr(out);
        });

        // ---- current task: the stop's load/unload options (orders picked up / delivered there), how the stop is handed over,
        // and a seal to re-check once the warehouse sealed the vehicle and the driver has not confirmed it ----
        H current = t.get("/driver/currenttask");
        t.put("/driver/currenttask", (st, r, me) -> {
            JsonElement res = current.run(st, r, me);
            if (res == null || !res.isJsonObject()) return res;
            JsonObject d = res.getAsJsonObject().getAsJsonObject("detail"), cur = res.getAsJsonObject().getAsJsonObject("current_station");
            JsonObject w = waybill(st, me, s(d, "waybill_id"));
            d.addProperty("is_app_delivery", or(s(w, "is_app_delivery"), "1"));
            d.addProperty("is_external", s(w, "is_external").equals("1") ? 1 : 0);
            d.addProperty("is_double_check", s(w, "is_sealed").equals("1") && !s(w, "seal_confirmed").equals("1") ? "1" : "0");
            if (cur == null) return res;
            JsonArray options = new JsonArray();
            for (String op : List.of("1", "2")) {
                JsonArray orders = new JsonArray();
                for (JsonObject o : st.all("orders", "waybill_id", s(w, "waybill_id"))) {
                    if (!s(o, op.equals("1") ? "from_station_id" : "to_station_id").equals(s(cur, "station_id"))) continue;
                    JsonArray boxes = new JsonArray();
                    for (JsonObject b : st.all("boxes", "order_id", s(o, "order_id"))) boxes.add(obj("order_id", s(o, "order_id"), "sub_order_id", s(o, "sub_order_id"),
                            "customer_order_code", s(o, "customer_order_code"), "box_id", s(b, "box_code"), "scan_code", s(b, "box_code"), "box_status", s(b, "status")));
                    orders.add(obj("order_id", s(o, "order_id"), "sub_order_id", s(o, "sub_order_id"), "customer_order_code", s(o, "customer_order_code"),
                            "container_num", String.valueOf(boxes.size()), "delivery_list", boxes));
                }
                if (orders.size() > 0) options.add(obj("option_type", op, "option_order_list", orders));
            }
            if (options.size() == 0) options.add(obj("option_type", "0")); // nothing to load or unload: the driver only arrives, with photos
            cur.add("delivery_options", options);
            return res;
        });

        // ---- task search ----
        t.put("/driver/getwaybillid", (st, r, me) -> {
            String id = need(r, "find_id");
            JsonObject o = null;
            switch (need(r, "find_type")) {
                case "1": JsonObject b = st.find("boxes", "box_code", id); o = b == null ? null : st.find("orders", "order_id", s(b, "order_id")); break;
                case "2": o = st.find("orders", "order_id", id); if (o == null) o = st.find("orders", "customer_order_code", id); break;
                default: o = st.find("orders", "sub_order_id", id);
            }
            if (o == null || s(o, "waybill_id").isEmpty()) throw new Fail(20013, "no task holds " + id);
            JsonObject w = waybill(st, me, s(o, "waybill_id"));
            String sort = "";
            for (JsonElement e : w.getAsJsonArray("sorts")) if (s(e.getAsJsonObject(), "station_id").equals(s(o, "to_station_id"))) sort = s(e.getAsJsonObject(), "sort");
            return obj("waybill_id", s(w, "waybill_id"), "waybill_status", s(w, "waybill_status"), "sort", sort.isEmpty() ? null : Integer.valueOf(sort));
        });
    }

    static void logOperate(Store st, JsonObject me, String type, Object... kv) {
        JsonObject l = obj(kv);
        l.addProperty("phone", s(me, "phone"));
        l.addProperty("operate_type", type);
        l.addProperty("complete_time", String.valueOf(System.currentTimeMillis() / 1000));
        st.list("operate_logs").add(l);
    }

    /** The log's day as the log screens send their range: yyyyMMdd. */
    static String day(JsonObject log) {
        return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(Long.parseLong(s(log, "complete_time")) * 1000));
    }

    static List<JsonElement> strings(String[] items) {
        List<JsonElement> out = new ArrayList<>();
        for (String i : items) if (!i.isBlank()) out.add(new JsonPrimitive(i.trim()));
        return out;
    }
}
