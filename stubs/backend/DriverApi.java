/*
 * Stand-in for the app's servers: the /driver/... handlers, each reading and changing the store
 * (user, tasks and their stops, orders and boxes, messages, feedback, schedules, positions).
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

final class DriverApi {
    private DriverApi() {
    }

    static void register(Map<String, H> t) {
        // ---- user ----
        t.put("/driver/userinfo", (st, r, me) -> {
            if (me.has("new")) throw new Fail(110001, "driver not registered");
            JsonArray suppliers = new JsonArray();
            me.getAsJsonArray("supplier_codes").forEach(c -> {
                JsonObject carrier = st.find("carriers", "supplier_code", c.getAsString());
                if (carrier != null) suppliers.add(carrier);
            });
            return obj("driver_type", s(me, "driver_type"), "driver_name", s(me, "driver_name"), "emp_no", s(me, "emp_no"),
                    "driver_phone", s(me, "phone"), "driver_img", s(me, "driver_img"), "pass_uid", s(me, "uid"),
                    "create_time", s(me, "create_time"), "operate_instruction_url", "https://h5.example/guide",
                    "load_requirements", new JsonArray(), "is_interiorly", or(s(me, "is_interiorly"), "0"), "supplier_info", suppliers, "is_waybill_task", "1",
                    "no_laser_bargun_list", new JsonArray(),
                    "contact_email_list", me.has("contact_email_list") ? me.get("contact_email_list") : new JsonArray());
        });
        t.put("/driver/userability", (st, r, me) -> me.get("ability"));
        t.put("/driver/user/checksupplier", (st, r, me) -> carrier(st, need(r, "supplier_code")));
        t.put("/driver/user/adddriver", (st, r, me) -> {
            me.addProperty("driver_name", need(r, "driver_name"));
            me.remove("new");
            if (!r.p("supplier_code").isEmpty()) addSupplier(st, me, r.p("supplier_code"));
            return new JsonPrimitive(true);
        });
        t.put("/driver/addsupplier", (st, r, me) -> {
            addSupplier(st, me, need(r, "supplier_code"));
            return new JsonPrimitive(true);
        });
        t.put("/driver/logout", (st, r, me) -> {
            st.sessions.values().removeIf(p -> p.equals(s(me, "phone")));
            return new JsonPrimitive(true);
        });
        t.put("/driver/uploadposition", (st, r, me) -> {
            st.list("positions").add(obj("phone", s(me, "phone"), "point_data", need(r, "point_data"), "lat", r.p("lat"), "lng", r.p("lng"), "time", now()));
            return new JsonPrimitive(true);
        });

        // ---- tasks ----
        // is_depart: the split check's result on record for a judge-depart waybill ("1" must split, "0" needn't; none: no result)
        t.put("/driver/todotask", (st, r, me) -> {
            List<JsonObject> todo = mine(st, me, "1000");
            JsonObject w = !r.p("waybill_id").isEmpty() ? waybill(st, me, r.p("waybill_id")) : todo.isEmpty() ? null : todo.get(0);
            JsonObject sort = w == null ? null : obj("waybill_id", s(w, "waybill_id"), "estimate_duration", "", "estimate_total_distance", "",
                    "sort_list", routes(st, w), "is_external", 0, "is_judge_depart", or(s(w, "is_judge_depart"), "0"), "is_depart", w.get("is_depart"));
            return obj("line_sort", sort, "statistics", obj("task_total_count", String.valueOf(todo.size())));
        });
        t.put("/driver/starttask", (st, r, me) -> {
            JsonObject w = waybill(st, me, need(r, "waybill_id"));
            if (!s(w, "waybill_status").equals("1000")) throw new Fail(20003, "task already started or closed");
            if (!mine(st, me, "2000", "3000").isEmpty()) throw new Fail(20004, "another task is running");
            w.addProperty("waybill_status", "2000");
            w.addProperty("start_time", now());
            return new JsonPrimitive(true);
        });
        t.put("/driver/currenttask", (st, r, me) -> current(st, r, me));
        t.put("/driver/arrive", (st, r, me) -> {
            JsonObject w = running(st, me, need(r, "waybill_id"));
            JsonObject sort = sort(w, need(r, "sort"));
            if (sort != currentSort(w) || !s(sort, "sort_status").equals("1000")) throw new Fail(20005, "not the next stop");
            sort.addProperty("sort_status", "2000");
            sort.addProperty("ata", now());
            if (!r.p("img_list").isEmpty()) sort.addProperty("arrive_imgs", r.p("img_list"));
            return new JsonPrimitive(true);
        });
        t.put("/driver/loadvehicle", (st, r, me) -> {
            // Loads the named waybills' boxes onto the vehicle: boxes of orders picked up here move to "loaded".
            int loaded = 0;
            for (String id : need(r, "sf_waybill_ids").split(",")) {
                JsonObject w = running(st, me, id.trim());
                JsonObject sort = currentSort(w);
                if (sort == null || !s(sort, "sort_status").equals("2000")) throw new Fail(20006, "arrive at the stop before loading");
                for (JsonObject o : st.all("orders", "waybill_id", id.trim())) {
                    if (!s(o, "from_station_id").equals(s(sort, "station_id"))) continue;
                    o.addProperty("status", "1");
                    for (JsonObject b : st.all("boxes", "order_id", s(o, "order_id"))) {
                        b.addProperty("status", "1");
                        loaded++;
                    }
                }
                sort.addProperty("sort_status", "3000");
                settle(w);
                w.addProperty("sf_vehicle_no", or(r.p("sf_vehicle_no"), s(w, "sf_vehicle_no")));
            }
            return obj("loaded_count", loaded);
        });
        t.put("/driver/batchloadvehicle", t.get("/driver/loadvehicle"));
        t.put("/driver/sealvehicle", (st, r, me) -> {
            List<JsonObject> ws = mine(st, me, "2000", "3000");
            ws.removeIf(w -> !s(w, "sf_vehicle_no").equals(r.p("sf_vehicle_no")) && !s(w, "plate_number").equals(r.p("plate_number")));
            if (ws.isEmpty()) throw new Fail(20007, "no running task on this vehicle");
            for (JsonObject w : ws) {
                w.addProperty("seal_code", need(r, "seal_vehicle_nos"));
                w.addProperty("is_sealed", "1");
            }
            return new JsonPrimitive(true);
        });
        t.put("/driver/confirmsealup", (st, r, me) -> {
            JsonObject w = waybill(st, me, need(r, "waybill_id"));
            if (!s(w, "is_sealed").equals("1")) throw new Fail(20008, "vehicle not sealed");
            if (!s(w, "seal_code").equals(need(r, "seal_up_code"))) throw new Fail(20009, "seal code does not match");
            w.addProperty("seal_confirmed", "1");
            return new JsonPrimitive(true);
        });
        // the history detail (model/TaskDetailModel): the waybill's times, distance, stops by city, cargo and exceptions
        t.put("/driver/taskdetail", (st, r, me) -> CentreApi.detail(st, waybill(st, me, need(r, "waybill_id"))));
        t.put("/driver/stationlist", (st, r, me) -> st.list("stations"));

        // ---- messages ----
        t.put("/driver/message", (st, r, me) -> {
            List<JsonObject> all = st.all("messages", "phone", s(me, "phone"));
            int from = r.p("post_back").matches("\\d+") ? Integer.parseInt(r.p("post_back")) : 0;
            List<JsonElement> out = new ArrayList<>();
            for (int i = Math.min(from, all.size()); i < all.size(); i++) {
                JsonObject m = all.get(i), info = m.has("message_info") ? m.getAsJsonObject("message_info") : new JsonObject();
                // a waybill's message names the waybill and its status; a collect/send task's (1010, 1011) the task as it stands
                JsonObject extra = s(info, "type").equals("1") ? obj("waybill_id", s(info, "message_id"), "waybill_status", s(info, "status")) : new JsonObject();
                JsonObject task = List.of("1010", "1011").contains(s(m, "code")) ? st.find("collect_tasks", "task_id", s(info, "message_id")) : null;
                if (task != null) extra = obj("task_id", s(task, "task_id"), "task_type", Integer.valueOf(s(task, "type")),
                        "task_status", s(task, "status").equals("1") ? "2000" : s(task, "status").equals("cancel") ? "1000" : "9000",
                        "is_return", Integer.valueOf(or(s(task, "waybill_is_return"), "0")));
                out.add(obj("title", s(m, "title"), "content", s(m, "content"), "sound", "default", "badge", "1",
                        "ext", obj("mid", s(m, "id"), "type", s(m, "code"), "url", "", "time", s(m, "create_time"), "extra", extra)));
            }
            return obj("post_back", String.valueOf(all.size()), "list", arr(out));
        });
        t.put("/driver/messageread", (st, r, me) -> {
            for (JsonObject m : messages(st, me)) {
                if (r.p("message_id").isEmpty() || s(m, "id").equals(r.p("message_id"))) m.addProperty("is_read", "1");
            }
            return new JsonPrimitive(true);
        });
        t.put("/driver/unreadmessage", (st, r, me) -> {
            long n = messages(st, me).stream().filter(m -> s(m, "is_read").equals("0")).count();
            return obj("has_unread_msg", n > 0, "unread_count", n);
        });

        // ---- user centre ----
        t.put("/driver/opinion/opinionlist", (st, r, me) -> {
            List<JsonObject> list = st.all("opinions", "phone", s(me, "phone"));
            list.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
            int limit = r.p("limit").matches("[1-9]\\d*") ? Integer.parseInt(r.p("limit")) : list.size();
            return arr(list.subList(0, Math.min(limit, list.size())));
        });
        // the work schedule: the driver's waybills not cancelled, each on the day (yyyyMMdd) it starts; a day's detail as the history's
        t.put("/driver/schedulinglist", (st, r, me) -> {
            JsonObject days = new JsonObject();
            for (JsonObject w : mine(st, me)) {
                if (s(w, "waybill_status").equals("10000")) continue;
                String day = CentreApi.format("yyyyMMdd", CentreApi.span(w)[0]);
                days.addProperty(day, days.has(day) ? days.get(day).getAsInt() + 1 : 1);
            }
            return days;
        });
        t.put("/driver/schedulingdetail", (st, r, me) -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject w : mine(st, me)) {
                if (!s(w, "waybill_status").equals("10000") && CentreApi.format("yyyyMMdd", CentreApi.span(w)[0]).equals(need(r, "date"))) out.add(CentreApi.detail(st, w));
            }
            return arr(out);
        });
    }

    static JsonObject carrier(Store st, String code) {
        JsonObject c = st.find("carriers", "supplier_code", code);
        if (c == null) throw new Fail(30001, "carrier " + code + " not found");
        return c;
    }

    static void addSupplier(Store st, JsonObject me, String code) {
        carrier(st, code);
        JsonArray codes = me.getAsJsonArray("supplier_codes");
        if (!codes.contains(new JsonPrimitive(code))) codes.add(code);
    }

    static JsonObject running(Store st, JsonObject me, String id) {
        JsonObject w = waybill(st, me, id);
        String status = s(w, "waybill_status");
        if (!status.equals("2000") && !status.equals("3000")) throw new Fail(20010, "task " + id + " is not running");
        return w;
    }

    static long num(String s) {
        return s.matches("\\d+") ? Long.parseLong(s) : 0;
    }

    /** Dates as epoch seconds, epoch milliseconds or yyyy-MM-dd; an empty bound is open. */
    static boolean inRange(long t, String start, String end) {
        return (start.isEmpty() || t >= secs(start, false)) && (end.isEmpty() || t <= secs(end, true));
    }

    static long secs(String v, boolean endOfDay) {
        if (v.matches("\\d{12,}")) return Long.parseLong(v) / 1000;
        if (v.matches("\\d+")) return Long.parseLong(v);
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(v).getTime() / 1000 + (endOfDay ? 86399 : 0);
        } catch (java.text.ParseException e) {
            throw new Fail(10001, "bad date " + v);
        }
    }
}
