/*
 * Stand-in for the app's servers: the task-list calls of driver/home and home/tasklist (tasks, stops, arrive, load, seal, start), each reading and changing the store; their seed data is
 * seed-home.json.
 */
package backend;

import static backend.Routes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HomeApi {
    private HomeApi() {
    }

    static void register(Map<String, H> t) {
        t.put("/driver/tasklist", (st, r, me) -> {
            // The in-progress list, one page per list type (0 all, 1 started, 2 unstarted, 3 partly done, 4 to load,
            // 5 to unload), created within the yyyyMMdd range the app sends; each task with its stops flattened.
            String type = r.p("waybill_list_type");
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject w : mine(st, me, "1000", "2000", "3000")) {
                long created = w.get("create_time").getAsLong();
                if (created < day(r.p("start_date"), 0) || created > day(r.p("end_date"), 86399)) continue;
                JsonObject m = task(st, w);
                String status = s(w, "waybill_status"), flag = s(m, "current_station_flag");
                boolean keep = switch (type) {
                    case "1" -> status.equals("2000");
                    case "2" -> status.equals("1000");
                    case "3" -> status.equals("3000");
                    case "4" -> !status.equals("1000") && (flag.equals("1") || flag.equals("3"));
                    case "5" -> !status.equals("1000") && (flag.equals("2") || flag.equals("3"));
                    default -> true;
                };
                if (keep) out.add(m);
            }
            return obj("statistic_count", statistic(st, me), "is_batch_upload_position", or(s(me.getAsJsonObject("ability"), "is_batch_upload_position"), "0"),
                    "is_batch_redistribute", or(s(me.getAsJsonObject("ability"), "is_batch_redistribute"), "0"), "list", arr(out));
        });
        t.put("/driver/tobescanned", (st, r, me) -> {
            // The orders of no waybill yet, by line: wait_scan_task_type 1 those still to pick up, 2 those in transit (a box loaded);
            // chosen_type 2 only those picked up at the stations the driver chose (station filter).
            List<JsonObject> load = new ArrayList<>(), transit = new ArrayList<>();
            for (JsonObject o : toScan(st)) {
                boolean chosen = !r.p("chosen_type").equals("2") || s(station(st, s(o, "from_station_id")), "is_selected").equals("true");
                if (chosen) (st.all("boxes", "order_id", s(o, "order_id")).stream().anyMatch(b -> s(b, "status").equals("1")) ? transit : load).add(o);
            }
            Map<String, List<JsonObject>> byLine = new java.util.LinkedHashMap<>();
            for (JsonObject o : r.p("wait_scan_task_type").equals("2") ? transit : load) byLine.computeIfAbsent(s(o, "from_station_id") + ">" + s(o, "to_station_id"), k -> new ArrayList<>()).add(o);
            JsonArray list = new JsonArray();
            byLine.forEach((line, orders) -> {
                List<JsonElement> subs = new ArrayList<>();
                orders.forEach(o -> subs.add(obj("order_id", s(o, "order_id"), "sub_order_id", s(o, "sub_order_id"),
                        "customer_order_code", s(o, "customer_order_code"), "eta", secs(s(o, "eta")), "boxes", boxes(st, s(o, "order_id")))));
                list.add(obj("line_id", line, "sort_count", 2, "start_station", station(st, s(orders.get(0), "from_station_id")),
                        "end_station", station(st, s(orders.get(0), "to_station_id")), "suborders", arr(subs), "remaining_num", orders.size()));
            });
            return obj("statistic_count", statistic(st, me), "wait_scan_task_statistic_count", obj("total", load.size(), "count", transit.size()), "list", list);
        });
        t.put("/driver/sortlist", (st, r, me) -> {
            JsonObject w = waybill(st, me, need(r, "waybill_id"));
            return obj("waybill_id", s(w, "waybill_id"), "estimate_duration", "", "estimate_total_distance", "", "sort_list", routes(st, w),
                    "is_external", 0, "cargo_info", cargo(st, s(w, "waybill_id")));
        });
        t.put("/driver/getwaybillorderinfo", (st, r, me) -> {
            // The orders picked up (load) and handed over (unload) at the given stop, with their boxes.
            JsonObject w = waybill(st, me, need(r, "waybill_id"));
            String station = s(sort(w, need(r, "waybill_sort")), "station_id");
            List<JsonElement> load = new ArrayList<>(), unload = new ArrayList<>();
            for (JsonObject o : st.all("orders", "waybill_id", s(w, "waybill_id"))) {
                JsonArray list = new JsonArray();
                st.all("boxes", "order_id", s(o, "order_id")).forEach(b -> list.add(obj("box_code", s(b, "box_code"), "customer_box_code", s(b, "box_code"))));
                JsonObject info = obj("order_id", s(o, "order_id"), "customer_order_code", s(o, "customer_order_code"), "delivery_list", list);
                if (s(o, "from_station_id").equals(station)) load.add(info);
                if (s(o, "to_station_id").equals(station)) unload.add(info);
            }
            return obj("load", arr(load), "unload", arr(unload), "is_external", 0);
        });
        t.put("/driver/getsplitwaybill", (st, r, me) -> {
            // The waybills split off the given one (their split_from names it).
            waybill(st, me, need(r, "waybill_id"));
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject w : mine(st, me)) {
                if (s(w, "split_from").equals(r.p("waybill_id"))) out.add(obj("waybill_id", s(w, "waybill_id"), "eta", secs(s(w.getAsJsonArray("sorts").get(0).getAsJsonObject(), "eta"))));
            }
            return obj("list", arr(out));
        });
        t.put("/driver/handoverdetail", (st, r, me) -> {
            JsonObject w = waybill(st, me, need(r, "waybill_id"));
            if (s(w, "handover_code").isEmpty()) w.addProperty("handover_code", st.nextId("HO" + s(w, "waybill_id") + "-"));
            JsonArray sorts = w.getAsJsonArray("sorts");
            JsonObject from = station(st, s(sorts.get(0).getAsJsonObject(), "station_id"));
            JsonObject to = station(st, s(sorts.get(sorts.size() - 1).getAsJsonObject(), "station_id"));
            return obj("waybill_id", s(w, "waybill_id"), "start_station_name", s(from, "station_name"), "start_station_address", s(from, "station_address"),
                    "end_station_name", s(to, "station_name"), "end_station_address", s(to, "station_address"), "qrcode", s(w, "handover_code"));
        });
        // ---- batch redistribute: my unstarted waybills by carrier, that carrier's drivers and vehicles, then the hand-over ----
        t.put("/driver/redistributetasklist", (st, r, me) -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement c : me.getAsJsonArray("supplier_codes")) {
                JsonObject carrier = st.find("carriers", "supplier_code", c.getAsString());
                List<JsonElement> list = new ArrayList<>();
                mine(st, me, "1000").forEach(w -> list.add(bindItem(st, w)));
                out.add(obj("supplier_info", obj("id", c.getAsString(), "label", c.getAsString(), "subtitle", carrier == null ? c.getAsString() : s(carrier, "supplier_name")), "list", arr(list)));
            }
            return arr(out);
        });
        t.put("/driver/getdriverlist", (st, r, me) -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement e : st.list("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (a.has("supplier_codes") && a.getAsJsonArray("supplier_codes").contains(new JsonPrimitive(need(r, "supplier_id"))) && !s(a, "phone").equals(s(me, "phone")))
                    out.add(obj("driver_id", s(a, "uid"), "driver_name", s(a, "driver_name"), "bind_phone", s(a, "phone")));
            }
            return arr(out);
        });
        t.put("/driver/getvehicles", (st, r, me) -> {
            need(r, "driver_id");
            List<JsonElement> out = new ArrayList<>();
            st.list("vehicles").forEach(v -> out.add(obj("vehicle_id", s(v.getAsJsonObject(), "vehicle_id"), "plate_number", s(v.getAsJsonObject(), "plate_number"))));
            return arr(out);
        });
        t.put("/driver/redistribute", (st, r, me) -> {
            JsonObject driver = st.account(need(r, "driver_id"));
            JsonObject vehicle = st.find("vehicles", "vehicle_id", need(r, "vehicle_id"));
            if (driver == null || vehicle == null) throw new Fail(20014, "driver or vehicle not found");
            List<JsonObject> ws = new ArrayList<>();
            for (String id : need(r, "waybill_ids").split(",")) ws.add(waybill(st, me, id.trim()));
            for (JsonObject w : ws) {
                w.addProperty("driver_phone", s(driver, "phone"));
                w.addProperty("plate_number", s(vehicle, "plate_number"));
            }
            return new JsonPrimitive(true);
        });

        // ---- batch load/unload: the running waybills whose current stop loads (op_type 1) or unloads (2), by that stop ----
        t.put("/driver/batchtasklist", (st, r, me) -> {
            Map<String, List<JsonElement>> byStation = new java.util.LinkedHashMap<>();
            String op = need(r, "op_type");
            for (JsonObject w : mine(st, me, "2000", "3000")) {
                JsonObject cur = currentSort(w);
                if (cur == null) continue;
                String flag = flag(st, w, cur);
                if (flag.equals("3") || flag.equals(op)) byStation.computeIfAbsent(s(station(st, s(cur, "station_id")), "station_name"), k -> new ArrayList<>()).add(task(st, w));
            }
            List<JsonElement> out = new ArrayList<>();
            byStation.forEach((name, list) -> out.add(obj("station_name", name, "list", arr(list), "is_external", 0)));
            return arr(out);
        });

        // ---- batch track upload: the running waybills whose position the driver may report ----
        t.put("/driver/uploadtracktask", (st, r, me) -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject w : mine(st, me, "2000", "3000")) {
                JsonObject m = bindItem(st, w);
                JsonArray sorts = w.getAsJsonArray("sorts");
                m.addProperty("waybill_status", s(w, "waybill_status"));
                m.addProperty("sort_num", String.valueOf(sorts.size()));
                out.add(m);
            }
            return obj("waybill_list", arr(out));
        });

        // ---- batch bind an FTB device: the running waybills with no device yet, then the binding ----
        t.put("/driver/waybilllistbindftb", (st, r, me) -> {
            List<JsonElement> out = new ArrayList<>();
            mine(st, me, "1000", "2000", "3000").stream().filter(w -> s(w, "ftb_no").isEmpty()).forEach(w -> out.add(bindItem(st, w)));
            return arr(out);
        });
        t.put("/driver/waybillbindftb", (st, r, me) -> {
            String ftb = need(r, "ftb_no");
            List<JsonObject> ws = new ArrayList<>();
            for (String id : need(r, "waybill_ids").split(",")) ws.add(waybill(st, me, id.trim()));
            ws.forEach(w -> w.addProperty("ftb_no", ftb));
            return obj("msg", ws.size() + " waybill(s) bound to " + ftb);
        });
        t.put("/driver/modifyremark", (st, r, me) -> {
            waybill(st, me, need(r, "waybill_id")).addProperty("waybill_remark", r.p("remark"));
            return null; // ModifyWaybillRemarkTask reads no data (MotherResultModel<Unit>)
        });
    }

    /** A running-task card: the waybill with its first, current and last stops flattened. */
    static JsonObject task(Store st, JsonObject w) {
        JsonArray sorts = w.getAsJsonArray("sorts");
        JsonObject first = sorts.get(0).getAsJsonObject(), last = sorts.get(sorts.size() - 1).getAsJsonObject();
        JsonObject cur = currentSort(w) == null ? last : currentSort(w);
        List<JsonElement> orders = new ArrayList<>();
        st.all("orders", "waybill_id", s(w, "waybill_id")).forEach(o -> orders.add(obj("order_id", s(o, "order_id"), "customer_order_code", s(o, "customer_order_code"))));
        return obj("waybill_id", s(w, "waybill_id"), "waybill_status", s(w, "waybill_status"), "sort_count", String.valueOf(sorts.size()),
                "sort_no", s(cur, "sort"), "is_split", s(w, "split_from").isEmpty() ? "0" : "1",
                "start_station_name", s(station(st, s(first, "station_id")), "station_name"), "start_station_eta", String.valueOf(eta(first)),
                "end_station_name", s(station(st, s(last, "station_id")), "station_name"),
                "station_name", s(station(st, s(cur, "station_id")), "station_name"), "eta", String.valueOf(eta(cur)),
                "start_station_flag", flag(st, w, first), "current_station_flag", flag(st, w, cur), "end_station_flag", flag(st, w, last),
                "is_external", 0, "is_exception", 0, "order_id_info", arr(orders), "cargo_info", cargo(st, s(w, "waybill_id")),
                "is_upload_position", "1", "is_handover_enable", !s(w, "waybill_status").equals("1000"));
    }

    /** A waybill row of the batch screens: id, first and last stop, its orders. */
    static JsonObject bindItem(Store st, JsonObject w) {
        JsonArray sorts = w.getAsJsonArray("sorts");
        List<JsonElement> orders = new ArrayList<>();
        st.all("orders", "waybill_id", s(w, "waybill_id")).forEach(o -> orders.add(obj("order_id", s(o, "order_id"), "customer_order_code", s(o, "customer_order_code"), "sub_order_id", s(o, "sub_order_id"))));
        return obj("waybill_id", s(w, "waybill_id"), "start_station_name", s(station(st, s(sorts.get(0).getAsJsonObject(), "station_id")), "station_name"),
                "end_station_name", s(station(st, s(sorts.get(sorts.size() - 1).getAsJsonObject(), "station_id")), "station_name"), "order_id_info", arr(orders), "is_external", "0");
    }

    /** What the driver does at a stop: "1" load, "2" unload, "3" both, "0" nothing. */
    static String flag(Store st, JsonObject w, JsonObject sort) {
        boolean load = false, unload = false;
        for (JsonObject o : st.all("orders", "waybill_id", s(w, "waybill_id"))) {
            load |= s(o, "from_station_id").equals(s(sort, "station_id"));
            unload |= s(o, "to_station_id").equals(s(sort, "station_id"));
        }
        return load && unload ? "3" : load ? "1" : unload ? "2" : "0";
    }

    /** A stop's eta in epoch seconds (0 when unset). */
    static long eta(JsonObject sort) {
        return Long.parseLong(or(secs(s(sort, "eta")), "0"));
    }

    /** A yyyyMMdd day as epoch seconds plus the given offset; an empty day is an open bound. */
    static long day(String v, long plus) {
        if (v.isEmpty()) return plus == 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        try {
            return new java.text.SimpleDateFormat("yyyyMMdd").parse(v).getTime() / 1000 + plus;
        } catch (java.text.ParseException e) {
            throw new Fail(10001, "bad date " + v);
        }
    }

    /** Box count of a waybill's orders, and their volume and weight on record (order_measures). */
    static JsonObject cargo(Store st, String waybillId) {
        int n = 0;
        double volume = 0, weight = 0;
        for (JsonObject o : st.all("orders", "waybill_id", waybillId)) {
            n += st.all("boxes", "order_id", s(o, "order_id")).size();
            JsonObject m = st.find("order_measures", "order_id", s(o, "order_id"));
            volume += DeviceApi.num(s(m, "volume"));
            weight += DeviceApi.num(s(m, "weight"));
        }
        return obj("box_num", String.valueOf(n), "volume", decimal(volume), "weight", decimal(weight), "sku_count", "");
    }

    /** A number as the app shows it: no trailing ".0" (12.5, 3, 0.08). */
    static String decimal(double v) {
        return java.math.BigDecimal.valueOf(Math.round(v * 1000) / 1000.0).stripTrailingZeros().toPlainString();
    }
}
