/*
 * Stand-in for the app's servers: the user-centre, e-mail and web-plugin calls (history, messages, feedback, e-mails, plugins), each reading and changing the store; their seed data is
 * seed-centre.json.
 */
package backend;

import static backend.Routes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CentreApi {
    private CentreApi() {
    }

    static void register(Map<String, H> t) {
        // The e-mail screen sends the whole list as contact_email_list, comma-separated; it replaces the driver's list.
        t.put("/driver/editcontactemail", (st, r, me) -> {
            JsonArray list = new JsonArray();
            for (String e : r.p("contact_email_list").split(",")) if (!e.isBlank()) list.add(e.trim());
            me.add("contact_email_list", list);
            return new JsonPrimitive(true);
        });
        // Finished (9000) and cancelled (10000) waybills created in the range, counted per state, one page of the asked state
        // grouped by creation day, newest first.
        t.put("/driver/historytask", (st, r, me) -> {
            List<JsonObject> done = mine(st, me, "9000", "10000");
            done.removeIf(w -> !DriverApi.inRange(w.get("create_time").getAsLong(), r.p("start_create_time"), r.p("end_create_time")));
            done.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
            long finished = done.stream().filter(w -> s(w, "waybill_status").equals("9000")).count();
            JsonObject count = obj("all_count", done.size(), "complete_count", finished, "cancel_count", done.size() - finished);
            done.removeIf(w -> !r.p("waybill_status").isEmpty() && !s(w, "waybill_status").equals(r.p("waybill_status")));
            int size = r.p("pageSize").isEmpty() ? 50 : Integer.parseInt(r.p("pageSize"));
            int page = r.p("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.p("page")));
            Map<String, JsonArray> days = new LinkedHashMap<>();
            for (JsonObject w : done.subList(Math.min(done.size(), (page - 1) * size), Math.min(done.size(), page * size))) {
                JsonArray sorts = w.getAsJsonArray("sorts");
                String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(w.get("create_time").getAsLong() * 1000));
                days.computeIfAbsent(day, d -> new JsonArray()).add(obj("waybill_id", s(w, "waybill_id"), "waybill_status", s(w, "waybill_status"),
                        "start_station_name", s(station(st, s(sorts.get(0).getAsJsonObject(), "station_id")), "station_name"),
                        "end_station_name", s(station(st, s(sorts.get(sorts.size() - 1).getAsJsonObject(), "station_id")), "station_name"),
                        "mission_start_time", s(w, "start_time"), "order_id_info", new JsonArray()));
            }
            JsonArray list = new JsonArray();
            days.forEach((d, l) -> list.add(obj("date", d, "list", l)));
            return obj("statistic_count", count, "total_cargo_info", new JsonObject(), "task_list", list);
        });
        // The message centre: newest first, created between start_date and end_date (epoch seconds, 0 = open), the page after the
        // message message_id, at most limit; times shown as yyyy-MM-dd HH:mm:ss.
        t.put("/driver/messagecenter", (st, r, me) -> {
            List<JsonObject> all = messages(st, me);
            long start = DriverApi.num(r.p("start_date")), end = DriverApi.num(r.p("end_date"));
            all.removeIf(m -> start > 0 && DriverApi.num(s(m, "create_time")) < start || end > 0 && DriverApi.num(s(m, "create_time")) > end);
            int from = 0;
            for (int i = 0; i < all.size(); i++) if (s(all.get(i), "id").equals(r.p("message_id"))) from = i + 1;
            int limit = r.p("limit").matches("[1-9]\\d*") ? Integer.parseInt(r.p("limit")) : all.size();
            JsonArray page = new JsonArray();
            for (JsonObject m : all.subList(Math.min(from, all.size()), Math.min(all.size(), from + limit))) {
                JsonObject c = m.deepCopy();
                c.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(DriverApi.num(s(m, "create_time")) * 1000)));
                page.add(c);
            }
            return page;
        });
        // New feedback; the screen sends its uploaded photos' addresses as a JSON array (or comma-separated).
        t.put("/driver/opinion/opinionnew", (st, r, me) -> {
            String imgs = r.p("img_list").trim();
            JsonArray list = new JsonArray();
            if (imgs.startsWith("[")) list = JsonParser.parseString(imgs).getAsJsonArray();
            else for (String u : imgs.split(",")) if (!u.isBlank()) list.add(u.trim());
            st.list("opinions").add(obj("id", st.nextId("F"), "phone", s(me, "phone"), "create_time", System.currentTimeMillis() / 1000,
                    "type", need(r, "type"), "content", need(r, "content"), "contract_phone", r.p("contract_phone"),
                    "img_list", list,
                    "deal_time", "", "deal_name", "", "deal_result", "", "opinion_status_desc", "Pending"));
            return new JsonPrimitive(true);
        });
    }
}
