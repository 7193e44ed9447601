/*
 * Stand-in for the app's servers: the delivery calls of driver/collectsendtask (delivery, payment, packing, preview, sign-back, truck load), each reading and changing the store; their seed data is
 * seed-deliver.json. Delivery tasks are the "collect_tasks" of type "2" (see CollectApi, which serves the lists, the detail
 * and /driver/taskdeliver); here a task is paid (pay_result "1") by cash or once its pay link is settled, and a to-pay task
 * is delivered only when paid.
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

final class DeliverApi {
    private DeliverApi() {
    }

    static JsonObject task(Store st, JsonObject me, String id) {
        JsonObject k = st.find("collect_tasks", "task_id", id);
        if (k == null || !s(k, "driver_phone").equals(s(me, "phone"))) throw new Fail(40001, "task " + id + " not found");
        return k;
    }

    static JsonObject todo(Store st, JsonObject me, String id) {
        JsonObject k = task(st, me, id);
        if (!s(k, "status").equals("1")) throw new Fail(40002, "task " + id + " is already finished or cancelled");
        return k;
    }

    /** Whether the task still waits for money: freight to pay, or the goods value of a COD task. */
    static boolean unpaid(JsonObject k) {
        return codDue(k) || !s(k, "pay_result").equals("1") && !or(s(k, "money_to_pay"), "0").equals("0");
    }

    static boolean codDue(JsonObject k) {
        return s(k, "is_cod").equals("1") && !s(k, "cod_pay_result").equals("1");
    }

    /** A task that may be paid: an open one, or a collect task once collected (its freight is paid after pickup). */
    static JsonObject payable(Store st, JsonObject me, String id) {
        JsonObject k = task(st, me, id);
        return s(k, "type").equals("1") && s(k, "status").equals("3") ? k : todo(st, me, id);
    }

    /** The pay link of a task: its amount is what is still to pay (COD: the goods value). */
    static JsonObject payUrl(Store st, JsonObject me, String id, boolean cod) {
        JsonObject k = payable(st, me, id);
        String money = cod ? s(k, "cod_money") : or(s(k, "money_to_pay"), "0");
        if (cod ? !s(k, "is_cod").equals("1") : money.equals("0")) throw new Fail(40021, "nothing to pay for task " + id);
        String token = st.token("PAY");
        k.addProperty("pay_token", token);
        k.addProperty("pay_for", cod ? "cod" : "freight");
        return obj("url", "https://app.carrier.example/pay/" + token, "money", money);
    }

    static void register(Map<String, H> t) {
        H deliver = t.get("/driver/taskdeliver");
        t.put("/driver/taskdeliver", (st, r, me) -> {
            JsonObject k = task(st, me, need(r, "task_id"));
            boolean exception = !r.p("exception_code").isEmpty() && !r.p("exception_code").equals("0");
            if (s(k, "type").equals("2") && !exception && unpaid(k))
                throw new Fail(40020, "payment for task " + s(k, "task_id") + " not received");
            if (s(k, "waybill_is_return").equals("1") && !exception && r.p("sign_in_imgs").isEmpty()) throw new Fail(40023, "sign-back photos are required");
            if (deliver == null) throw new Fail(404, "unknown path /driver/taskdeliver");
            return deliver.run(st, r, me);
        });
        // A task's detail also carries its cost (the freight to pay and whether it is settled); a delivery task's also what the
        // delivery steps read: the pay methods to choose from, COD, photo and position-upload flags.
        H detail = t.get("/driver/collecttaskdetail");
        t.put("/driver/collecttaskdetail", (st, r, me) -> {
            JsonObject d = detail.run(st, r, me).getAsJsonObject(), k = task(st, me, need(r, "task_id"));
            String money = or(s(k, "money_to_pay"), "0");
            d.add("cost", obj("already_settlement", s(k, "pay_result"), "transport_amount_compute_complete", "1", "transport_amount", money,
                    "cod_money", s(k, "cod_money"), "total_money", money));
            if (!s(k, "type").equals("2")) return d;
            JsonObject product = d.getAsJsonObject("product_info");
            product.add("pay_method_list", st.list("pay_methods"));
            if (s(k, "is_cod").equals("1")) product.add("cur_value_added_service", arr(List.of(new JsonPrimitive("VA0019"))));
            for (String f : new String[] {"is_photo", "is_upload_record", "cod_pay_result", "return_tracking", "return_received_task_id"}) d.addProperty(f, s(k, f));
            return d;
        });
        t.put("/driver/getstaywhycode", (st, r, me) -> st.list("stay_why_codes"));
        t.put("/driver/modifypaymethod", (st, r, me) -> {
            JsonObject k = todo(st, me, need(r, "task_id"));
            String method = need(r, "pay_method_code"), cust = r.p("cust_id");
            // Codes 5 and 7 bill a monthly card, which must be known; the freight then goes on that account.
            boolean card = method.equals("5") || method.equals("7");
            if (card && st.find("cust_projects", "cust_id", cust) == null) throw new Fail(40024, "unknown monthly card " + cust);
            k.addProperty("pay_method", method);
            if (card) {
                k.addProperty("cust_id", cust);
                k.addProperty("money_to_pay", "0");
            }
            return new JsonPrimitive(true);
        });
        t.put("/driver/getcustidproject", (st, r, me) -> {
            task(st, me, need(r, "task_id"));
            List<JsonObject> projects = st.all("cust_projects", "cust_id", need(r, "cust_id"));
            if (projects.isEmpty()) throw new Fail(40025, "unknown monthly card " + r.p("cust_id"));
            return arr(projects);
        });
        t.put("/driver/getpayurl", (st, r, me) -> payUrl(st, me, need(r, "task_id"), false));
        t.put("/driver/getcodpayurl", (st, r, me) -> payUrl(st, me, need(r, "task_id"), true));
        t.put("/driver/cashpay", (st, r, me) -> {
            // Cash settles what is still owed: the COD goods value first, then the freight.
            JsonObject k = payable(st, me, need(r, "task_id"));
            k.addProperty(codDue(k) ? "cod_pay_result" : "pay_result", "1");
            k.addProperty("pay_type", "cash");
            return new JsonPrimitive(true);
        });
        // The result of the last payment asked for (the COD value or the freight).
        t.put("/driver/getpayresult", (st, r, me) -> {
            JsonObject k = task(st, me, need(r, "task_id"));
            return obj("pay_result", s(k, s(k, "pay_for").equals("cod") ? "cod_pay_result" : "pay_result").equals("1") ? "1" : "2");
        });
        t.put("/driver/gettaskofupload", (st, r, me) -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject k : st.all("collect_tasks", "driver_phone", s(me, "phone"))) {
                if (!s(k, "type").equals("2") || !s(k, "status").equals("1") || !s(k, "is_upload_record").equals("1")) continue;
                out.add(obj("task_id", s(k, "task_id"), "waybill_id", k.get("waybill_id"), "sf_waybill_no", s(k, "waybill_id"),
                        "start_station", s(k.getAsJsonObject("start_station"), "station_name"), "end_station", s(k.getAsJsonObject("end_station"), "station_name")));
            }
            return arr(out);
        });

        // The lists' counts also hold the truck-load tabs: tasks still to load (list 4) and loaded (list 5).
        H lists = t.get("/driver/waybilltasklist");
        t.put("/driver/waybilltasklist", (st, r, me) -> {
            JsonObject out = lists.run(st, r, me).getAsJsonObject(), count = out.getAsJsonObject("statistic_count");
            int will = 0, loaded = 0;
            for (JsonObject k : st.all("collect_tasks", "driver_phone", s(me, "phone"))) {
                if (!s(k, "type").equals(r.p("waybill_task_type"))) continue;
                will += CollectApi.inList(k, "4") ? 1 : 0;
                loaded += CollectApi.inList(k, "5") ? 1 : 0;
            }
            count.addProperty("waiting_load_task", String.valueOf(will));
            count.addProperty("already_load_task", String.valueOf(loaded));
            return out;
        });

        // ---- truck load of collected tasks (task_ids); waybill loading stays with the route handler ----
        H loadWaybills = t.get("/driver/batchloadvehicle");
        t.put("/driver/batchloadvehicle", (st, r, me) -> {
            if (r.p("task_ids").isEmpty() && loadWaybills != null) return loadWaybills.run(st, r, me);
            String plate = need(r, "sf_vehicle_no");
            JsonArray errors = new JsonArray();
            for (String id : need(r, "task_ids").split(",")) {
                JsonObject k = st.find("collect_tasks", "task_id", id.trim());
                if (k == null || !s(k, "driver_phone").equals(s(me, "phone")) || !s(k, "status").equals("1") || !s(k, "sf_vehicle_no").isEmpty()) errors.add(id.trim());
                else {
                    k.addProperty("sf_vehicle_no", plate);
                    k.addProperty("sf_line_no", r.p("sf_line_no"));
                }
            }
            return obj("error_task_list", errors);
        });

        // ---- packing without a task ----
        t.put("/driver/notaskcheckwaybillno", (st, r, me) -> {
            String no = need(r, "sf_waybill_id");
            if (st.find("pack_waybills", "sf_waybill_id", no) == null) throw new Fail(40027, "waybill " + no + " is not to be packed");
            for (JsonElement rec : st.list("pack_records")) {
                for (JsonElement p : rec.getAsJsonObject().getAsJsonArray("sub_list")) {
                    if (s(p.getAsJsonObject(), "sf_waybill_id").equals(no)) throw new Fail(40028, "waybill " + no + " is already packed");
                }
            }
            return null;
        });
        t.put("/driver/getwaybilltemperatureequip", (st, r, me) -> {
            JsonObject w = st.find("pack_waybills", "sf_waybill_id", need(r, "sf_waybill_id"));
            if (w == null) throw new Fail(40027, "waybill " + r.p("sf_waybill_id") + " is not to be packed");
            return obj("temperature_gauge", w.get("temperature_gauge"));
        });
        t.put("/driver/checkmaterialbarcode", (st, r, me) -> {
            JsonObject e = st.find("equipments", "equip_code", need(r, "material_barcode"));
            if (e == null) throw new Fail(40029, "unknown material " + r.p("material_barcode"));
            return obj("is_return_box", s(e, "is_return_box"));
        });
        t.put("/driver/notaskpackage", (st, r, me) -> {
            JsonArray packs = JsonParser.parseString(need(r, "task_package_info")).getAsJsonArray();
            JsonArray sub = new JsonArray();
            boolean first = true;
            for (JsonElement p : packs) {
                String no = s(p.getAsJsonObject(), "sf_waybill_id");
                if (st.find("pack_waybills", "sf_waybill_id", no) == null) throw new Fail(40027, "waybill " + no + " is not to be packed");
                JsonObject o = p.getAsJsonObject().deepCopy();
                o.addProperty("is_parent", first ? "1" : "0");
                first = false;
                sub.add(o);
            }
            st.list("pack_records").add(obj("phone", s(me, "phone"), "complete_time", String.valueOf(System.currentTimeMillis() / 1000), "sub_list", sub));
            return new JsonPrimitive(true);
        });
        t.put("/driver/notaskpackagerecord", (st, r, me) -> {
            long from = Long.parseLong(or(r.p("complete_time_start"), "0")), to = Long.parseLong(or(r.p("complete_time_end"), String.valueOf(Long.MAX_VALUE)));
            int per = Integer.parseInt(or(r.p("perpage"), "20")), page = Integer.parseInt(or(r.p("page"), "1"));
            List<JsonObject> recs = st.all("pack_records", "phone", s(me, "phone"));
            recs.removeIf(o -> Long.parseLong(s(o, "complete_time")) < from || Long.parseLong(s(o, "complete_time")) > to);
            List<JsonObject> pageOf = recs.subList(Math.min(recs.size(), (page - 1) * per), Math.min(recs.size(), page * per));
            return obj("total", recs.size(), "page", page, "perpage", per, "list", arr(pageOf));
        });
    }
}
