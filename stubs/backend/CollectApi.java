/*
 * Stand-in for the app's servers: the collect calls of driver/collectsendtask (collect orders, list, detail, cancel records, cargo, gain task), each reading and changing the store; their seed data is
 * seed-collect.json. A task ("collect_tasks") has a type ("1" collect, "2" deliver), an owner (driver_phone, "" while
 * in the pool that gain-task takes from) and a status ("1" to do, "2" exception, "3" done, "cancel").
 */
package backend;

import static backend.Routes.*;

import backend.BackendServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CollectApi {
    private CollectApi() {
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /** A task of the signed-in driver. */
    static JsonObject task(Store st, JsonObject me, String id) {
        JsonObject t = st.find("collect_tasks", "task_id", id);
        if (t == null || !s(t, "driver_phone").equals(s(me, "phone"))) throw new Fail(40001, "task " + id + " not found");
        return t;
    }

    static JsonObject todo(Store st, JsonObject me, String id) {
        JsonObject t = task(st, me, id);
        if (!s(t, "status").equals("1")) throw new Fail(40002, "task " + id + " is already finished or cancelled");
        return t;
    }

    /** A task by one of its waybill numbers (main or sub), among the owner's ("" for the pool). */
    static JsonObject byWaybill(Store st, String owner, String no) {
        for (JsonObject t : st.all("collect_tasks", "driver_phone", owner)) {
            if (s(t, "waybill_id").equals(no)) return t;
            for (JsonElement o : t.getAsJsonArray("sf_order")) if (s(o.getAsJsonObject(), "sf_waybill_no").equals(no)) return t;
        }
        return null;
    }

    static boolean toPay(JsonObject t) {
        return !s(t, "status").equals("cancel") && !s(t, "pay_result").equals("1") && !or(s(t, "money_to_pay"), "0").equals("0");
    }

    /** Whether a task sits in list type 1 to do, 2 exception, 3 done, 4 to load, 5 loaded, 6 to pay. */
    static boolean inList(JsonObject t, String list) {
        String status = s(t, "status");
        switch (list) {
            case "4": return status.equals("1") && s(t, "sf_vehicle_no").isEmpty();
            case "5": return status.equals("1") && !s(t, "sf_vehicle_no").isEmpty();
            case "6": return toPay(t);
            default: return status.equals(list);
        }
    }

    static boolean inDates(String day, Req r) {
        return (r.p("start_date").isEmpty() || day.compareTo(r.p("start_date")) >= 0) && (r.p("end_date").isEmpty() || day.compareTo(r.p("end_date")) <= 0);
    }

    /** The day a task counts for in a date range: when it was done, else when it was created (seed tasks: today). */
    static String day(JsonObject t) {
        return or(or(s(t, "done_date"), s(t, "date")), today());
    }

    static JsonObject station(Req r, String side) {
        JsonArray pos = new JsonArray();
        for (String k : new String[] {"province", "city", "district"}) pos.add(obj("value", r.p(side + "_" + k), "label", r.p(side + "_" + k)));
        return obj("station_id", "", "station_name", r.p(side + "_contact_name"), "contact_name", r.p(side + "_contact_name"),
                "contact_phone", r.p(side + "_contact_phone"), "station_address", r.p(side + "_address"), "position", pos);
    }

    static JsonObject address(Store st, JsonObject me, String id) {
        JsonObject a = st.find("addresses", "address_id", id);
        if (a == null || !s(a, "phone").equals(s(me, "phone"))) throw new Fail(40010, "address " + id + " not found");
        return a;
    }

    static JsonArray subWaybills(JsonObject t) {
        JsonArray a = new JsonArray();
        for (JsonElement o : t.getAsJsonArray("sf_order")) if (!s(o.getAsJsonObject(), "sf_waybill_no").equals(s(t, "waybill_id"))) a.add(s(o.getAsJsonObject(), "sf_waybill_no"));
        return a;
    }

    /** A box for each waybill of a task not yet packed, as the cargo step edits them. */
    static JsonArray boxes(JsonObject t) {
        JsonArray a = new JsonArray();
        for (JsonElement o : t.getAsJsonArray("sf_order")) a.add(obj("sf_waybill_no", s(o.getAsJsonObject(), "sf_waybill_no"), "cargo_info", new JsonArray()));
        return a;
    }

    /** The temperature zones a customer ships in: those naming no customer, and those naming this one. */
    static JsonArray zones(Store st, String custId) {
        List<JsonObject> zones = st.all("temperatures", null, null);
        zones.removeIf(z -> !z.has("code") || z.has("cust_ids") && !z.getAsJsonArray("cust_ids").contains(new JsonPrimitive(custId)));
        return arr(zones);
    }

    /** The task's boxes with their count, volume and weight: as packed, the totals summed from the boxes' cargo where not given. */
    static JsonObject commodities(JsonObject k) {
        JsonObject c = k.has("commodities") ? k.getAsJsonObject("commodities").deepCopy() : obj("total_num", s(k, "total_num"), "box_list", boxes(k));
        double volume = 0, weight = 0;
        JsonArray boxes = c.has("box_list") ? c.getAsJsonArray("box_list") : new JsonArray();
        for (JsonElement b : boxes) {
            JsonArray cargo = b.getAsJsonObject().getAsJsonArray("cargo_info");
            if (cargo != null) for (JsonElement g : cargo) {
                // a cargo line's volume and weight are each piece's (a line without a count is one piece)
                double pieces = s(g.getAsJsonObject(), "num").isEmpty() ? 1 : DeviceApi.num(s(g.getAsJsonObject(), "num"));
                volume += DeviceApi.num(s(g.getAsJsonObject(), "volume")) * pieces;
                weight += DeviceApi.num(s(g.getAsJsonObject(), "weight")) * pieces;
            }
        }
        if (s(c, "total_volume").isEmpty()) c.addProperty("total_volume", HomeApi.decimal(volume));
        if (s(c, "total_weight").isEmpty()) c.addProperty("total_weight", HomeApi.decimal(weight));
        return c;
    }

    static void register(Map<String, H> t) {
        t.put("/driver/tasknum", (st, r, me) -> {
            int collect = 0, deliver = 0;
            for (JsonObject k : st.all("collect_tasks", "driver_phone", s(me, "phone"))) {
                if (!s(k, "status").equals("1")) continue;
                if (s(k, "type").equals("1")) collect++; else deliver++;
            }
            return obj("received_task_num", String.valueOf(collect), "dispatch_task_num", String.valueOf(deliver));
        });
        t.put("/driver/waybilltasklist", (st, r, me) -> {
            String type = need(r, "waybill_task_type"), list = need(r, "waybill_task_list_type");
            List<JsonObject> mine = st.all("collect_tasks", "driver_phone", s(me, "phone"));
            mine.removeIf(k -> !s(k, "type").equals(type));
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            int waiting = 0, done = 0, error = 0, toPay = 0;
            for (JsonObject k : mine) {
                waiting += inList(k, "1") ? 1 : 0;
                done += inList(k, "3") ? 1 : 0;
                error += inList(k, "2") ? 1 : 0;
                toPay += inList(k, "6") ? 1 : 0;
                if (!inList(k, list) || !inDates(day(k), r)) continue;
                String station = s(k.getAsJsonObject(type.equals("1") ? "start_station" : "end_station"), "station_name");
                groups.computeIfAbsent(station, x -> new JsonArray()).add(k);
            }
            JsonArray out = new JsonArray();
            groups.forEach((name, tasks) -> out.add(obj("station_name", name, "task_list", tasks)));
            return obj("statistic_count", obj("waiting_task", String.valueOf(waiting), "already_task", String.valueOf(done), "error_task",
                    String.valueOf(error), "to_be_pay", String.valueOf(toPay)), "list", out);
        });
        t.put("/driver/collecttaskdetail", (st, r, me) -> {
            JsonObject k = task(st, me, need(r, "task_id"));
            JsonObject d = obj("task_id", s(k, "task_id"), "waybill_id", s(k, "waybill_id"), "sf_waybills", k.get("sf_order"),
                    "waybill_is_return", s(k, "waybill_is_return"), "pay_result", s(k, "pay_result"), "transport_amount", s(k, "money_to_pay"),
                    "customer_info", obj("customer_name", s(k, "customer_name"), "cust_id", s(k, "cust_id"), "remark", s(k, "remark"),
                            "customer_order_code", arr(List.of(new JsonPrimitive(s(k, "customer_order_code")))),
                            "start_station", k.get("start_station"), "end_station", k.get("end_station")),
                    "commodities", commodities(k),
                    "product_info", obj("cur_pay_method", s(k, "pay_method"), "cur_temperature", s(k, "temperature"),
                            "temperature_list", zones(st, s(k, "cust_id")), "temperature_gauge", new JsonArray(), "temperature_box", new JsonArray(),
                            "cur_value_added_service", k.has("value_added_service") ? k.get("value_added_service") : new JsonArray(),
                            "value_added_service_list", st.list("value_added_services"), "pay_method_list", st.list("collect_pay_methods")));
            return d;
        });
        t.put("/driver/taskdeliver", (st, r, me) -> {
            JsonObject k = todo(st, me, need(r, "task_id"));
            String exception = r.p("exception_code");
            k.addProperty("status", exception.isEmpty() || exception.equals("0") ? "3" : "2");
            k.addProperty("exception_code", exception);
            k.addProperty("sign_in_imgs", r.p("sign_in_imgs"));
            if (!r.p("task_info").isEmpty()) k.add("task_info", JsonParser.parseString(r.p("task_info")));
            k.addProperty("done_date", today());
            return new JsonPrimitive(true);
        });
        t.put("/driver/canceltaskofcheck", (st, r, me) -> {
            JsonObject k = byWaybill(st, s(me, "phone"), need(r, "sf_waybill_no"));
            if (k == null || !s(k, "status").equals("1")) throw new Fail(40003, "no open task for waybill " + r.p("sf_waybill_no"));
            return obj("task_id", s(k, "task_id"));
        });
        t.put("/driver/canceltask", (st, r, me) -> {
            JsonObject k = todo(st, me, need(r, "task_id"));
            k.addProperty("status", "cancel");
            st.list("cancel_records").add(obj("phone", s(me, "phone"), "task_id", s(k, "task_id"), "supplier_order_id", s(k, "waybill_id"),
                    "cancel_time", now(), "day", today()));
            return new JsonPrimitive(true);
        });
        t.put("/driver/taskcancelrecord", (st, r, me) -> {
            List<JsonObject> recs = st.all("cancel_records", "phone", s(me, "phone"));
            recs.removeIf(c -> !inDates(s(c, "day"), r));
            return arr(recs);
        });
        t.put("/driver/gaintaskcheck", (st, r, me) -> {
            JsonObject k = byWaybill(st, "", need(r, "sf_waybill_no"));
            if (k == null || !s(k, "type").equals(need(r, "waybill_task_type"))) throw new Fail(40004, "no task to take for waybill " + r.p("sf_waybill_no"));
            return new JsonPrimitive(true);
        });
        t.put("/driver/gaintask", (st, r, me) -> {
            JsonArray errors = new JsonArray();
            for (String no : need(r, "sf_waybill_nos").split(",")) {
                JsonObject k = byWaybill(st, "", no.trim());
                if (k == null || !s(k, "type").equals(need(r, "waybill_task_type"))) errors.add(no.trim());
                else k.addProperty("driver_phone", s(me, "phone"));
            }
            return obj("error_task", errors);
        });
        t.put("/driver/getparentwaybillno", (st, r, me) -> {
            JsonObject k = byWaybill(st, "", need(r, "sf_waybill_no"));
            if (k == null) k = byWaybill(st, s(me, "phone"), r.p("sf_waybill_no"));
            if (k == null) throw new Fail(40005, "waybill " + r.p("sf_waybill_no") + " not found");
            return new JsonPrimitive(s(k, "waybill_id"));
        });
        t.put("/driver/getwaybilltaskid", (st, r, me) -> {
            JsonObject k = byWaybill(st, s(me, "phone"), need(r, "sf_waybill_no"));
            if (k == null || !s(k, "type").equals(r.p("task_type"))) throw new Fail(40005, "waybill " + r.p("sf_waybill_no") + " not found");
            return obj("task_id", s(k, "task_id"), "is_return", s(k, "waybill_is_return"));
        });
        t.put("/driver/createorder", (st, r, me) -> {
            need(r, "start_contact_phone");
            need(r, "end_contact_phone");
            String id = st.nextId("CT"), no = st.nextId("SF9000000");
            JsonObject k = obj("task_id", id, "waybill_id", no, "type", "1", "status", "1", "driver_phone", s(me, "phone"), "date", today(),
                    "cust_id", r.p("cust_id"), "pay_method", need(r, "pay_method"), "start_station", station(r, "start"), "end_station", station(r, "end"),
                    "total_num", r.p("sku_count"), "temperature", r.p("temperature"), "remark", r.p("remark"), "eta", "", "etd", r.p("order_etd"),
                    "customer_order_code", id, "waybill_is_return", "0", "sf_order", arr(List.of(obj("sf_waybill_no", no, "type", "1"))),
                    "money_to_pay", "0", "pay_result", "0", "is_upload_record", "0", "is_return_box", 0);
            st.list("collect_tasks").add(k);
            return new JsonPrimitive(id);
        });
        t.put("/driver/gettemperaturebycustid", (st, r, me) -> zones(st, r.p("cust_id")));
        t.put("/driver/sfgetordertime", (st, r, me) -> {
            need(r, "start_address");
            long hour = System.currentTimeMillis() / 3600000 * 3600 + 3600;
            List<JsonElement> slots = new ArrayList<>();
            for (int i = 0; i < 4; i++) slots.add(obj("order_begin_time", String.valueOf(hour + i * 3600), "order_end_time", String.valueOf(hour + (i + 1) * 3600)));
            return obj("time_list", arr(slots));
        });

        // The app's address pickers take the provinces as the children of the first entry, the country.
        t.put("/driver/getdistrict", (st, r, me) -> arr(List.of(obj("value", "100000", "label", "China", "children", st.list("districts")))));

        // ---- address book ----
        t.put("/driver/addresslist", (st, r, me) -> arr(st.all("addresses", "phone", s(me, "phone"))));
        H save = (st, r, me) -> {
            JsonObject a = r.path.endsWith("create") ? obj("address_id", st.nextId("A"), "phone", s(me, "phone")) : address(st, me, need(r, "address_id"));
            for (String k : new String[] {"address", "city", "company", "contact_name", "contact_phone", "district", "province", "is_default"}) a.addProperty(k, r.p(k));
            if (r.path.endsWith("create")) st.list("addresses").add(a);
            if (s(a, "is_default").equals("1")) st.all("addresses", "phone", s(me, "phone")).forEach(o -> o.addProperty("is_default", o == a ? "1" : "0"));
            return new JsonPrimitive(s(a, "address_id"));
        };
        t.put("/driver/addresscreate", save);
        t.put("/driver/addressupdate", save);
        t.put("/driver/addressdelete", (st, r, me) -> {
            st.list("addresses").remove(address(st, me, need(r, "address_id")));
            return new JsonPrimitive(true);
        });
        t.put("/driver/defaultaddress", (st, r, me) -> {
            JsonObject a = address(st, me, need(r, "address_id"));
            st.all("addresses", "phone", s(me, "phone")).forEach(o -> o.addProperty("is_default", o == a ? "1" : "0"));
            return new JsonPrimitive(true);
        });

        // ---- cargo, cost, plates ----
        t.put("/driver/modifysfwaybills", (st, r, me) -> {
            JsonObject k = todo(st, me, need(r, "task_id"));
            JsonArray orders = k.getAsJsonArray("sf_order");
            int n = Integer.parseInt(need(r, "num"));
            JsonArray added = new JsonArray();
            for (int i = 0; i < n; i++) {
                if (r.p("type").equals("1")) added.add(st.nextId(s(k, "waybill_id") + "-"));
                else if (orders.size() > 1) orders.remove(orders.size() - 1);
            }
            added.forEach(no -> orders.add(obj("sf_waybill_no", no.getAsString(), "type", "2")));
            // an addition answers the numbers it made, a removal the sub-waybills left
            return obj("new_sf_waybills", r.p("type").equals("1") ? added : subWaybills(k));
        });
        t.put("/driver/modifyboxinfo", (st, r, me) -> {
            JsonObject k = todo(st, me, need(r, "task_id"));
            JsonArray boxes = JsonParser.parseString(need(r, "box_list")).getAsJsonArray();
            k.add("commodities", obj("total_num", String.valueOf(boxes.size()), "box_list", boxes));
            return obj("new_sf_waybills", subWaybills(k));
        });
        t.put("/driver/getequipinfo", (st, r, me) -> {
            JsonObject k = task(st, me, need(r, "task_id"));
            JsonObject e = st.find("equipments", "equip_code", need(r, "equip_code"));
            if (e == null || !s(e, "equip_type").equals(r.p("equip_type"))) throw new Fail(40006, "unknown equipment " + r.p("equip_code"));
            return obj("box_type_name", s(e, "box_type_name"), "is_return_box", s(e, "is_return_box"), "temperature_list", zones(st, s(k, "cust_id")),
                    "is_virtual_barcode", or(s(e, "is_virtual_barcode"), "0"));
        });
        t.put("/driver/checkcodvalue", (st, r, me) -> {
            JsonObject k = task(st, me, need(r, "task_id"));
            double v = Double.parseDouble(need(r, "cod_value"));
            if (v <= 0 || v > Double.parseDouble(or(s(k, "cod_limit"), "20000"))) throw new Fail(40007, "COD value out of range");
            return new JsonPrimitive(true);
        });
        t.put("/driver/getwaybillmoney", (st, r, me) -> {
            JsonObject k = task(st, me, need(r, "task_id"));
            return obj("transport_amount_compute_complete", "1", "waybill_money", or(s(k, "money_to_pay"), "0"));
        });
        t.put("/driver/getvehicel", (st, r, me) -> me.has("vehicles") ? me.get("vehicles") : new JsonArray());
        t.put("/driver/editvehicel", (st, r, me) -> {
            JsonArray plates = new JsonArray();
            for (String p : r.p("daily_vehicel_list").split(",")) if (!p.isBlank()) plates.add(p.trim());
            me.add("vehicles", plates);
            return new JsonPrimitive(true);
        });
        t.put("/driver/bindvehicleno", (st, r, me) -> {
            JsonObject k = todo(st, me, need(r, "task_id"));
            k.addProperty("vehicle_no", need(r, "vehicle_no"));
            k.addProperty("take_delivery_time", r.p("take_delivery_time"));
            return new JsonPrimitive(true);
        });
    }
}
