/*
 * Stand-in for the app's servers: the handover calls of driver/handover, boxcode and scanboxcode (load/unload
 * information of a stop, batch delivery, order volume/weight, SKU check, handing waybills over to another driver),
 * each reading and changing the store; their seed data is seed-handover.json.
 */
package backend;

import static backend.Routes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HandoverApi {
    private HandoverApi() {
    }

    static void register(Map<String, H> t) {
        // Orders and boxes still to load (op_type 1) or unload (2) at each named waybill's stop.
        t.put("/driver/loadunloadinfo", (st, r, me) -> {
            String op = op(r);
            JsonArray waybills = new JsonArray();
            String address = "";
            for (JsonObject wi : waybillInfo(r)) {
                JsonObject w = DriverApi.running(st, me, s(wi, "waybill_id"));
                JsonObject sort = arrived(w, s(wi, "waybill_sort"));
                address = s(station(st, s(sort, "station_id")), "station_address");
                List<JsonElement> orders = new ArrayList<>();
                for (JsonObject o : stopOrders(st, w, sort, op)) {
                    List<JsonElement> boxes = new ArrayList<>();
                    for (JsonObject b : pending(st, o, op)) {
                        boxes.add(obj("order_id", s(o, "order_id"), "sub_order_id", s(o, "sub_order_id"), "customer_order_code",
                                s(o, "customer_order_code"), "box_id", s(b, "box_code"), "scan_code", s(b, "box_code"), "box_status", s(b, "status")));
                    }
                    if (boxes.isEmpty()) continue;
                    orders.add(obj("order_id", s(o, "order_id"), "sub_order_id", s(o, "sub_order_id"), "customer_order_code", s(o, "customer_order_code"),
                            "end_station_name", s(station(st, s(o, "to_station_id")), "station_name"), "container_num", String.valueOf(boxes.size()),
                            "delivery_list", arr(boxes)));
                }
                waybills.add(obj("waybill_id", s(w, "waybill_id"), "sort_status", s(sort, "sort_status"), "orders", arr(orders)));
            }
            // how the stop is handed over: the first waybill's delivery conf (a batch load/unload by default)
            JsonObject c = st.find("delivery_confs", "waybill_id", s(waybillInfo(r).get(0), "waybill_id"));
            return obj("distribution_model", or(s(c, "batch_distribution_model"), "2"), "operate_option", or(s(c, "operate_option"), "3"), "station_address", address,
                    "forbid_photo", or(s(c, "forbid_photo"), "0"), "must_photo", or(s(c, "must_photo"), "0"), "is_related_order", or(s(c, "is_related_order"), "0"),
                    "modify_order_volume_weight", or(s(c, "modify_order_volume_weight"), "1"), "is_show_sku_info", or(s(c, "is_show_sku_info"), "1"), "orders", waybills,
                    "signature", c == null ? null : c.get("signature"), "sign_in_urls", c == null ? null : c.get("sign_in_urls"));
        });
        // Loads or unloads the scanned boxes of several waybills at once; waybills that can't be handled come back with a message.
        t.put("/driver/batchdeliver", (st, r, me) -> {
            String op = op(r);
            Set<String> codes = codes(r.p("box_code_list"));
            List<JsonObject[]> ready = new ArrayList<>();
            JsonArray failed = new JsonArray();
            int missing = 0, orders = 0;
            for (JsonObject wi : waybillInfo(r)) {
                JsonObject w = st.find("waybills", "waybill_id", s(wi, "waybill_id"));
                String status = w == null || !s(w, "driver_phone").equals(s(me, "phone")) ? "" : s(w, "waybill_status");
                JsonObject sort = status.equals("2000") || status.equals("3000") ? find(w, s(wi, "waybill_sort")) : null;
                String why = sort == null ? "task is not running" : !List.of("2000", "2500").contains(s(sort, "sort_status")) ? "not arrived at the stop" : null;
                if (why != null) {
                    failed.add(obj("waybill_id", s(wi, "waybill_id"), "message", why));
                    continue;
                }
                ready.add(new JsonObject[] {w, sort});
                for (JsonObject o : stopOrders(st, w, sort, op)) {
                    orders++;
                    for (JsonObject b : pending(st, o, op)) if (!codes.contains(s(b, "box_code"))) missing++;
                }
            }
            if (ready.isEmpty()) throw new Fail(510002, "no receipt task at this stop");
            if (orders == 0) throw new Fail(510001, "the operation of this stop has changed, please refresh");
            if (r.p("is_check").equals("1") && missing > 0) throw new Fail(500001, missing + " boxes are not scanned, submit anyway?");
            for (JsonObject[] ws : ready) deliver(st, r, ws[0], ws[1], op, codes);
            return failed;
        });
        // One waybill's stop, loaded or unloaded with the scanned boxes.
        t.put("/driver/deliver", (st, r, me) -> {
            String op = op(r);
            JsonObject w = DriverApi.running(st, me, need(r, "waybill_id"));
            JsonObject sort = arrived(w, need(r, "sort"));
            if (stopOrders(st, w, sort, op).isEmpty()) throw new Fail(510001, "the operation of this stop has changed, please refresh");
            deliver(st, r, w, sort, op, codes(r.p("box_code_list")));
            return new JsonPrimitive(true);
        });
        t.put("/driver/getordervolumeweight", (st, r, me) -> {
            List<JsonElement> out = new ArrayList<>();
            for (String id : need(r, "waybill_ids").split(",")) {
                DriverApi.running(st, me, id.trim());
                for (JsonObject o : st.all("orders", "waybill_id", id.trim())) {
                    JsonObject m = measure(st, s(o, "order_id"));
                    out.add(obj("order_id", s(o, "order_id"), "sub_order_id", s(o, "sub_order_id"), "weight", s(m, "weight"), "volume", s(m, "volume")));
                }
            }
            return arr(out);
        });
        // The current task's options hold the boxes still to load/unload at its stop, and how the stop is handed over
        // (receipt code, volume/weight, SKU check): the waybill's delivery conf.
        H current = t.get("/driver/currenttask");
        t.put("/driver/currenttask", (st, r, me) -> {
            JsonElement res = current.run(st, r, me);
            JsonObject task = res != null && res.isJsonObject() ? res.getAsJsonObject() : new JsonObject(), d = task.getAsJsonObject("detail");
            JsonObject cur = task.getAsJsonObject("current_station"), c = st.find("delivery_confs", "waybill_id", s(d, "waybill_id"));
            if (c != null) d.addProperty("is_show_sku_info", s(c, "is_show_sku_info"));
            if (cur == null || !cur.has("delivery_options")) return res;
            for (JsonElement e : cur.getAsJsonArray("delivery_options")) {
                JsonObject option = e.getAsJsonObject();
                if (c != null) {
                    JsonObject conf = c.deepCopy();
                    for (String k : new String[] {"waybill_id", "is_show_sku_info", "batch_distribution_model", "operate_option", "forbid_photo", "is_related_order"}) conf.remove(k);
                    if (!conf.has("distribution_model")) conf.addProperty("distribution_model", "1");
                    option.add("configuration", conf);
                }
                if (!option.has("option_order_list")) continue;
                for (Iterator<JsonElement> orders = option.getAsJsonArray("option_order_list").iterator(); orders.hasNext(); ) {
                    JsonObject o = orders.next().getAsJsonObject();
                    Set<String> todo = new HashSet<>();
                    pending(st, st.find("orders", "order_id", s(o, "order_id")), s(option, "option_type")).forEach(b -> todo.add(s(b, "box_code")));
                    for (Iterator<JsonElement> boxes = o.getAsJsonArray("delivery_list").iterator(); boxes.hasNext(); ) if (!todo.contains(s(boxes.next().getAsJsonObject(), "box_id"))) boxes.remove();
                    o.addProperty("container_num", String.valueOf(todo.size()));
                    if (todo.isEmpty()) orders.remove();
                }
            }
            return res;
        });
        // The SKUs packed in each box still to load/unload at the stop.
        t.put("/driver/getchecksku", (st, r, me) -> {
            String op = op(r);
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject wi : waybillInfo(r)) {
                JsonObject w = DriverApi.running(st, me, s(wi, "waybill_id"));
                JsonObject sort = arrived(w, s(wi, "waybill_sort"));
                for (JsonObject o : stopOrders(st, w, sort, op)) {
                    for (JsonObject b : pending(st, o, op)) {
                        List<JsonElement> skus = new ArrayList<>();
                        st.all("skus", "box_code", s(b, "box_code")).forEach(k -> skus.add(obj("sku_id", s(k, "sku_id"), "sku_code", s(k, "sku_code"),
                                "sku_name", s(k, "sku_name"), "sku_num", s(k, "sku_num"), "waybill_id", s(w, "waybill_id"),
                                "suborder_id", s(o, "sub_order_id"), "waybill_sort", s(sort, "sort"))));
                        out.add(obj("box_code", s(b, "box_code"), "customer_box_code", s(b, "box_code"), "sku_list", arr(skus)));
                    }
                }
            }
            return arr(out);
        });
        // Handing over: the scanned waybill of another driver, then taking it over onto my vehicle.
        t.put("/driver/handoverwaybillcheck", (st, r, me) -> {
            JsonObject w = st.find("waybills", "waybill_id", need(r, "qrcode"));
            if (w == null || !List.of("1000", "2000", "3000").contains(s(w, "waybill_status"))) throw new Fail(520001, "no waybill to hand over for this code");
            if (s(w, "driver_phone").equals(s(me, "phone"))) throw new Fail(520002, "the waybill is already yours");
            JsonArray sorts = w.getAsJsonArray("sorts");
            JsonObject from = station(st, s(sorts.get(0).getAsJsonObject(), "station_id"));
            JsonObject to = station(st, s(sorts.get(sorts.size() - 1).getAsJsonObject(), "station_id"));
            return obj("waybill_id", s(w, "waybill_id"), "show_waybill_code", s(w, "waybill_id"), "is_external", "0",
                    "start_station_name", s(from, "station_name"), "start_station_address", s(from, "station_address"),
                    "end_station_name", s(to, "station_name"), "end_station_address", s(to, "station_address"));
        });
        t.put("/driver/scanhandover", (st, r, me) -> {
            String plate = need(r, "plate_number");
            JsonArray failed = new JsonArray();
            for (String id : need(r, "waybill_ids").split(",")) {
                JsonObject w = st.find("waybills", "waybill_id", id.trim());
                if (w == null || !List.of("1000", "2000", "3000").contains(s(w, "waybill_status"))) {
                    failed.add(id.trim());
                    continue;
                }
                w.addProperty("driver_phone", s(me, "phone"));
                w.addProperty("plate_number", plate);
            }
            return obj("waybill_ids", failed);
        });
        // External tasks: the driver's job number is on record and the running task's current stop is one of the driver's stations.
        t.put("/driver/checkempnoandstation", (st, r, me) -> new JsonPrimitive(!s(me, "emp_no").isEmpty() && mine(st, me, "2000", "3000").stream()
                .anyMatch(w -> currentSort(w) != null && me.has("station_ids") && me.getAsJsonArray("station_ids").contains(new JsonPrimitive(s(currentSort(w), "station_id"))))));
        // Abnormal report: the scanned box codes (type 1) or sub-order ids (type 2) must belong to my running tasks.
        t.put("/driver/verifyboxordercode", (st, r, me) -> {
            boolean byOrder = need(r, "type").equals("2");
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(need(r, "need_verify_code")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                List<String> codes = new ArrayList<>();
                if (byOrder) codes.add(s(item, "sub_order_id"));
                else if (item.has("box_codes")) item.getAsJsonArray("box_codes").forEach(c -> codes.add(c.getAsString()));
                else codes.add(s(item, "sub_order_id")); // a code sent alone (a typed sub-order too) is checked as a box code
                for (String code : codes) {
                    JsonObject b = byOrder ? null : st.find("boxes", "box_code", code);
                    JsonObject o = st.find("orders", byOrder ? "sub_order_id" : "order_id", byOrder ? code : s(b, "order_id"));
                    if (o == null || mine(st, me, "2000", "3000").stream().noneMatch(w -> s(w, "waybill_id").equals(s(o, "waybill_id")))) {
                        throw new Fail(530001, code + " is not in the task");
                    }
                    List<JsonElement> boxes = new ArrayList<>();
                    for (JsonObject x : st.all("boxes", "order_id", s(o, "order_id"))) {
                        if (b == null || x == b) boxes.add(obj("box_id", s(x, "box_code"), "box_code", s(x, "box_code"), "customer_box_code", s(x, "box_code"), "sf_order_id", s(o, "order_id")));
                    }
                    out.add(obj("order_id", s(o, "order_id"), "sub_order_id", s(o, "sub_order_id"), "customer_order_code", s(o, "customer_order_code"), "box_list", arr(boxes)));
                }
            }
            return obj("sub_order_list", arr(out));
        });
        // Creating a task from scanned boxes: the box's order must still wait for a task; the reply is its line.
        t.put("/driver/checkboxcode", (st, r, me) -> {
            JsonObject b = st.find("boxes", "box_code", need(r, "box_code"));
            JsonObject o = b == null ? null : st.find("orders", "order_id", s(b, "order_id"));
            if (o == null || !s(o, "waybill_id").isEmpty() || !s(o, "status").equals("0")) throw new Fail(540001, "the box code waits for no task");
            String line = s(o, "from_station_id") + ">" + s(o, "to_station_id");
            List<JsonElement> subs = new ArrayList<>();
            for (JsonObject x : toScan(st)) {
                if (!(s(x, "from_station_id") + ">" + s(x, "to_station_id")).equals(line)) continue;
                subs.add(obj("order_id", s(x, "order_id"), "sub_order_id", s(x, "sub_order_id"), "customer_order_code", s(x, "customer_order_code"),
                        "eta", secs(s(x, "eta")), "boxes", boxes(st, s(x, "order_id"))));
            }
            // signatures the line's customers want on a new task (line_signatures: line_id, signatype, desc)
            List<JsonElement> signs = new ArrayList<>();
            st.all("line_signatures", "line_id", line).forEach(x -> signs.add(obj("signatype", s(x, "signatype"), "desc", s(x, "desc"))));
            return arr(List.of(obj("line_id", line, "sort_count", 2, "start_station", station(st, s(o, "from_station_id")),
                    "end_station", station(st, s(o, "to_station_id")), "suborders", arr(subs), "remaining_num", subs.size(), "signature_list", arr(signs))));
        });
        t.put("/driver/drivingvehicles", (st, r, me) -> st.list("vehicles"));
        // One new task per line, holding the scanned sub-orders, on the chosen vehicle.
        t.put("/driver/gentask", (st, r, me) -> {
            JsonObject v = st.find("vehicles", "vehicle_id", need(r, "vehicle_id"));
            if (v == null) throw new Fail(540002, "no such vehicle");
            List<String> made = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(need(r, "lines_info")).getAsJsonArray()) {
                JsonObject line = e.getAsJsonObject();
                String[] ends = s(line, "line_id").split(">");
                String id = st.nextId("W");
                for (JsonElement so : line.getAsJsonArray("sub_orders")) {
                    JsonObject o = st.find("orders", "sub_order_id", s(so.getAsJsonObject(), "sub_order_id"));
                    if (o == null || !s(o, "waybill_id").isEmpty()) throw new Fail(540003, "sub-order already has a task");
                    o.addProperty("waybill_id", id);
                }
                JsonArray sorts = new JsonArray();
                for (int i = 0; i < ends.length; i++) sorts.add(obj("sort", String.valueOf(i + 1), "station_id", ends[i], "sort_status", "1000", "eta", "", "ata", ""));
                st.list("waybills").add(obj("waybill_id", id, "driver_phone", s(me, "phone"), "waybill_status", "1000", "waybill_remark", "", "line_id", s(line, "line_id"),
                        "line_name", s(line, "line_id"), "sf_line_no", "", "sf_vehicle_no", s(v, "vehicle_id"), "plate_number", s(v, "plate_number"),
                        "create_time", System.currentTimeMillis() / 1000, "seal_code", "", "is_sealed", "0", "start_time", "", "sign_in_imgs", r.p("sign_in_imgs"), "sorts", sorts));
                made.add(id);
            }
            return obj("message", "created " + String.join(",", made), "list", new JsonArray());
        });
    }

    /** Loads (op 1) or unloads (2) the scanned boxes of the waybill's stop, with the receipts, volumes, SKU counts and abnormals sent. */
    static void deliver(Store st, BackendServer.Req r, JsonObject w, JsonObject sort, String op, Set<String> codes) {
        JsonArray volumes = r.p("order_volume_weight").startsWith("[") ? JsonParser.parseString(r.p("order_volume_weight")).getAsJsonArray() : new JsonArray();
        boolean left = false;
        for (JsonObject o : stopOrders(st, w, sort, op)) {
            for (JsonObject b : pending(st, o, op)) if (codes.contains(s(b, "box_code"))) b.addProperty("status", op.equals("1") ? "1" : "2");
            boolean rest = !pending(st, o, op).isEmpty();
            left |= rest;
            o.addProperty("status", op.equals("1") || rest ? "1" : "2");
            if (!r.p("sign_in_imgs").isEmpty()) o.addProperty("sign_in_imgs", r.p("sign_in_imgs"));
            for (JsonElement v : volumes) {
                if (!s(v.getAsJsonObject(), "order_id").equals(s(o, "order_id"))) continue;
                measure(st, s(o, "order_id")).addProperty("weight", s(v.getAsJsonObject(), "weight"));
                measure(st, s(o, "order_id")).addProperty("volume", s(v.getAsJsonObject(), "volume"));
            }
        }
        if (r.p("sku_list").startsWith("[")) for (JsonElement e : JsonParser.parseString(r.p("sku_list")).getAsJsonArray()) {
            for (JsonObject k : st.all("skus", "box_code", s(e.getAsJsonObject(), "box_code"))) if (s(k, "sku_id").equals(s(e.getAsJsonObject(), "sku_id"))) k.addProperty("checked_num", s(e.getAsJsonObject(), "check_num"));
        }
        if (!r.p("exception_info").isEmpty()) {
            st.list("abnormals").add(obj("waybill_id", s(w, "waybill_id"), "sort", s(sort, "sort"), "exception_info", r.p("exception_info"), "time", now()));
        }
        sort.addProperty("sort_status", left ? "2500" : "3000");
        settle(w);
    }

    /** The order's weight and volume on record. */
    static JsonObject measure(Store st, String orderId) {
        JsonObject m = st.find("order_measures", "order_id", orderId);
        if (m == null) st.list("order_measures").add(m = obj("order_id", orderId, "weight", "0", "volume", "0"));
        return m;
    }

    static String op(BackendServer.Req r) {
        String op = need(r, "op_type");
        if (!op.equals("1") && !op.equals("2")) throw new Fail(510001, "the operation of this stop has changed, please refresh");
        return op;
    }

    static List<JsonObject> waybillInfo(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        JsonParser.parseString(need(r, "waybill_info")).getAsJsonArray().forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    static JsonObject find(JsonObject w, String sort) {
        for (JsonElement e : w.getAsJsonArray("sorts")) if (s(e.getAsJsonObject(), "sort").equals(sort)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject arrived(JsonObject w, String sort) {
        JsonObject s = sort(w, sort);
        if (!List.of("2000", "2500").contains(s(s, "sort_status"))) throw new Fail(20006, "arrive at the stop first");
        return s;
    }

    /** The waybill's orders picked up (load) or dropped (unload) at this stop. */
    static List<JsonObject> stopOrders(Store st, JsonObject w, JsonObject sort, String op) {
        List<JsonObject> out = st.all("orders", "waybill_id", s(w, "waybill_id"));
        out.removeIf(o -> !s(o, op.equals("1") ? "from_station_id" : "to_station_id").equals(s(sort, "station_id")));
        return out;
    }

    /** Boxes of the order not yet loaded (load: status 0) or not yet unloaded (unload: status 0 or 1). */
    static List<JsonObject> pending(Store st, JsonObject o, String op) {
        List<JsonObject> out = st.all("boxes", "order_id", s(o, "order_id"));
        out.removeIf(b -> op.equals("1") ? !s(b, "status").equals("0") : s(b, "status").equals("2"));
        return out;
    }

    /** Box codes of box_code_list: [{sub_order_id, box_codes: [...]}] or [{sf_order_id, weight}]. */
    static Set<String> codes(String json) {
        Set<String> out = new HashSet<>();
        if (!json.startsWith("[")) return out;
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("box_codes")) o.getAsJsonArray("box_codes").forEach(c -> out.add(c.getAsString()));
            else out.add(s(o, "sf_order_id"));
        }
        return out;
    }
}
