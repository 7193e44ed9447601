/*
 * Stand-in for the app's servers: the calls of the device parts (box labels and SF waybill sheets
 * with their print counts, cold-chain temperature uploads, location reports), each reading and
 * changing the store; their seed data is seed-device.json.
 */
package backend;

import static backend.Routes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DeviceApi {
    private DeviceApi() {
    }

    static void register(Map<String, H> t) {
        // ---- box labels: by waybill (dimension 2) or by line (dimension 1), one sort per start station ----
        t.put("/driver/printboxcode", (st, r, me) -> {
            String id = need(r, "dimension_id");
            List<JsonObject> ws = "1".equals(r.p("dimension")) ? st.all("waybills", "line_id", id) : new ArrayList<>();
            if (ws.isEmpty()) ws.add(waybill(st, me, id));
            JsonArray sorts = new JsonArray();
            for (JsonObject w : ws) {
                for (JsonElement so : w.getAsJsonArray("sorts")) {
                    JsonObject sort = so.getAsJsonObject(), stn = station(st, s(sort, "station_id"));
                    List<JsonElement> subs = new ArrayList<>();
                    for (JsonObject o : st.all("orders", "waybill_id", s(w, "waybill_id"))) {
                        if (!s(o, "from_station_id").equals(s(sort, "station_id"))) continue;
                        JsonObject to = station(st, s(o, "to_station_id"));
                        List<JsonElement> boxes = new ArrayList<>();
                        for (JsonObject b : st.all("boxes", "order_id", s(o, "order_id")))
                            boxes.add(obj("box_id", s(b, "box_code"), "box_code", s(b, "box_code"), "print_times", s(b, "print_times"),
                                    "start_station_code", s(stn, "station_id"), "start_station_name", s(stn, "station_name"),
                                    "start_station_address", s(stn, "station_address"), "end_station_code", s(to, "station_id"),
                                    "end_station_name", s(to, "station_name"), "end_station_address", s(to, "station_address")));
                        subs.add(obj("order_id", s(o, "order_id"), "sub_order_id", s(o, "sub_order_id"), "service_name", or(s(o, "service_name"), "B2B"), "box_list", arr(boxes)));
                    }
                    if (!subs.isEmpty()) sorts.add(obj("waybill_id", s(w, "waybill_id"), "sort", s(sort, "sort"),
                            "station_name", s(stn, "station_name"), "station_address", s(stn, "station_address"), "sub_order_list", arr(subs)));
                }
            }
            // the customer project of the (first) waybill: its label layout (print_box_code_type) and what the label shows
            JsonObject p = st.find("projects", "project_id", s(ws.get(0), "project_id"));
            return obj("dimension_id", id, "waybill_id", s(ws.get(0), "waybill_id"), "sort_list", sorts,
                    "project", p == null ? null : obj("project_id", s(p, "project_id"), "project_code", s(p, "project_code"), "project_name", s(p, "project_name")),
                    "configure", p == null ? null : p.get("configure"), "print_box_code_type", p == null ? null : p.get("print_box_code_type"));
        });
        t.put("/driver/updateboxprinttimes", (st, r, me) -> {
            for (JsonElement e : JsonParser.parseString(need(r, "box_info")).getAsJsonArray()) {
                JsonObject b = st.find("boxes", "box_code", s(e.getAsJsonObject(), "box_id"));
                if (b == null) throw new Fail(10001, "no such box");
                b.addProperty("print_times", b.get("print_times").getAsInt() + 1);
            }
            return new JsonPrimitive(true);
        });

        // ---- SF waybill sheets of a task ----
        t.put("/driver/getsfwaybilllist", (st, r, me) -> {
            // a waybill's sheets, or those of a collect/send task's SF numbers
            JsonObject k = st.find("collect_tasks", "task_id", need(r, "task_id"));
            List<JsonObject> ws = new ArrayList<>();
            if (k == null) ws = st.all("sf_waybills", "task_id", s(waybill(st, me, r.p("task_id")), "waybill_id"));
            else for (JsonElement o : CollectApi.task(st, me, r.p("task_id")).getAsJsonArray("sf_order")) ws.add(sfWaybill(st, k, s(o.getAsJsonObject(), "sf_waybill_no")));
            JsonArray out = new JsonArray();
            ws.forEach(w ->
                    out.add(obj("sf_waybill_no", s(w, "sf_waybill_no"), "type", s(w, "type"), "print_times", s(w, "print_times"))));
            return out;
        });
        t.put("/driver/printsheet", (st, r, me) -> {
            JsonArray out = new JsonArray();
            for (String no : need(r, "sf_waybill_nos").split(",")) {
                JsonObject w = st.find("sf_waybills", "sf_waybill_no", no);
                if (w == null) throw new Fail(10001, "no such waybill " + no);
                JsonObject sheet = w.deepCopy();
                // the mother's number, then this sheet's own when it is a sub or return sheet (the sheet shows the last as its number)
                JsonArray mail = new JsonArray();
                mail.add(s(w, "mother_no"));
                if (!no.equals(s(w, "mother_no"))) mail.add(no);
                sheet.add("mailno", mail);
                sheet.addProperty("print_time", now() + ":00");
                out.add(sheet);
            }
            return out;
        });
        t.put("/driver/updatesfwaybillprinttimes", (st, r, me) -> {
            for (String no : need(r, "sf_waybill_nos").split(",")) {
                JsonObject w = st.find("sf_waybills", "sf_waybill_no", no);
                if (w == null) throw new Fail(10001, "no such waybill " + no);
                w.addProperty("print_times", w.get("print_times").getAsInt() + 1);
            }
            return new JsonPrimitive(true);
        });

        // ---- cold chain: offline temperature records read from the USB logger ----
        t.put("/otms/web/temperature/uploadOfflineTemperatureData", (st, r, me) -> {
            JsonArray list = r.json.getAsJsonArray("dataList");
            if (list == null || need(r, "deviceCode").isEmpty()) throw new Fail(10001, "dataList is required");
            JsonObject dev = st.find("temperature_devices", "device_code", r.p("deviceCode"));
            if (dev == null) st.list("temperature_devices").add(dev = obj("device_code", r.p("deviceCode"), "asset_code", st.nextId("AS")));
            for (JsonElement e : list) {
                JsonObject i = e.getAsJsonObject();
                st.list("temperatures").add(obj("waybill_no", r.p("waybillNo"), "device_code", r.p("deviceCode"),
                        "vendor_code", r.p("vendorCode"), "record_date", s(i, "recordDate"), "value", s(i, "temValue")));
            }
            return obj("assetCode", s(dev, "asset_code"));
        });
        t.put("/otms/web/device/temperatureOperate/recordTemperatureOperateLog", (st, r, me) -> {
            st.list("temperature_logs").add(obj("waybill_no", need(r, "sfWaybillNo"), "bar_code", r.p("barCode"),
                    "action_type", need(r, "actionType"), "content", r.p("content"), "time", now()));
            return new JsonPrimitive(true);
        });

        // ---- location reports: places near the driver, a report per waybill, and their record ----
        t.put("/driver/getaddress", (st, r, me) -> {
            // the stations near the position the request carries (lat/lng, as every request of the app), nearest first, in metres;
            // with no position the distance is unknown
            boolean located = !r.p("lat").isEmpty() && !r.p("lat").equals("null");
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : st.list("stations")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject here = obj("parking_lat", r.p("lat"), "parking_lng", r.p("lng"));
                out.add(obj("name", s(s, "station_name"), "address", s(s, "station_address"), "log_address", s(s, "station_address"), "city", s(s, "city_name"),
                        "location", s(s, "parking_lng") + "," + s(s, "parking_lat"), "distance", located ? String.valueOf(Math.round(CentreApi.distance(here, s) * 1000)) : ""));
            }
            if (located) out.sort((a, b) -> Long.compare(Long.parseLong(s(a, "distance")), Long.parseLong(s(b, "distance"))));
            return arr(out);
        });
        H position = t.get("/driver/uploadposition");
        t.put("/driver/uploadtrack", (st, r, me) -> {
            if (!r.p("point_data").isEmpty()) return position.run(st, r, me);
            for (String id : need(r, "waybill_id").split(",")) {
                waybill(st, me, id);
                st.list("location_reports").add(obj("waybill_id", id, "name", need(r, "name"), "address", r.p("address"),
                        "longitude", r.p("longitude"), "latitude", r.p("latitude"), "city", r.p("city"), "time", String.valueOf(System.currentTimeMillis() / 1000)));
            }
            return new JsonPrimitive(true);
        });
        t.put("/driver/uploadrecord", (st, r, me) -> {
            waybill(st, me, need(r, "waybill_id"));
            JsonArray out = new JsonArray();
            st.all("location_reports", "waybill_id", r.p("waybill_id")).forEach(p -> out.add(obj("name", s(p, "name"), "address", s(p, "address"), "time", s(p, "time"))));
            return out;
        });
    }

    /** The sheet record of a collect/send task's SF number, made from the task when it has none yet. */
    static JsonObject sfWaybill(Store st, JsonObject k, String no) {
        JsonObject w = st.find("sf_waybills", "sf_waybill_no", no);
        if (w != null) return w;
        JsonObject mother = k.getAsJsonArray("sf_order").get(0).getAsJsonObject(), from = k.getAsJsonObject("start_station"), to = k.getAsJsonObject("end_station");
        String type = "";
        for (JsonElement o : k.getAsJsonArray("sf_order")) if (s(o.getAsJsonObject(), "sf_waybill_no").equals(no)) type = s(o.getAsJsonObject(), "type");
        st.list("sf_waybills").add(w = obj("task_id", s(k, "task_id"), "sf_waybill_no", no, "mother_no", s(mother, "sf_waybill_no"), "type", type,
                "order_id", s(k, "waybill_id"), "express_type", s(k, "express_type"), "pay_method", s(k, "pay_method"),
                "addressee_name", s(to, "contact_name"), "addressee_phone", s(to, "contact_phone"), "addressee_address", s(to, "station_address"),
                "addressee_company", s(to, "station_name"), "sender_name", s(from, "contact_name"), "sender_phone", s(from, "contact_phone"),
                "sender_address", s(from, "station_address"), "print_times", 0));
        return w;
    }

    static double num(String v) {
        return v == null || v.isEmpty() || v.equals("null") ? 0 : Double.parseDouble(v);
    }
}
