/*
 * Stand-in for the app's servers: the user-centre, e-mail and web-plugin calls (history, messages, feedback, e-mails, plugins), each reading and changing the store; their seed data is
 * seed-centre.json.
 */
package backend;

import static backend.Routes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers for three driver paths (contact e-mails, task history, message centre) plus
 * new feedback, each reading or changing the store. The history handler builds one entry per
 * waybill through detail(), span() and orders(). detail() also uses distance() and format(), and
 * span() gives the start and end times that format() prints. The handlers run under
 * BackendServer's class lock, so they see and change the store one request at a time.
 */
final class CentreApi {
    private CentreApi() {
    }

    /**
     * Each handler goes into the table under its request path, and putting a path that is already
     * there replaces its handler.
     */
    static void register(Map<String, H> t) {
        // The e-mail screen sends the whole list as contact_email_list, comma-separated; it replaces the driver's list.
        t.put("/driver/editcontactemail", (st, r, me) -> {
            JsonArray list = new JsonArray();
            // Blank pieces are dropped and the rest are trimmed, so "a@x, ,b@y" stores two
            // addresses.
            for (String e : r.p("contact_email_list").split(",")) if (!e.isBlank()) list.add(e.trim());
            // JsonObject.add replaces any existing member, so the sent list is the driver's whole
            // new list.
            me.add("contact_email_list", list);
            return new JsonPrimitive(true);
        });
        // Finished (9000) and cancelled (10000) waybills created in the range, counted per state, one page of the asked state
        // grouped by creation day, newest first.
        t.put("/driver/historytask", (st, r, me) -> {
            List<JsonObject> done = mine(st, me, "9000", "10000");
            done.removeIf(w -> !DriverApi.inRange(w.get("create_time").getAsLong(), r.p("start_create_time"), r.p("end_create_time")));
            done.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
            // The counts are taken before the state filter below, so they cover both states
            // whatever state is asked. For example, 5 waybills in range with 3 finished give
            // cancel_count 2.
            long finished = done.stream().filter(w -> s(w, "waybill_status").equals("9000")).count();
            JsonObject count = obj("all_count", done.size(), "complete_count", finished, "cancel_count", done.size() - finished);
            // An empty waybill_status keeps both states.
            done.removeIf(w -> !r.p("waybill_status").isEmpty() && !s(w, "waybill_status").equals(r.p("waybill_status")));
            // A value that is not a number makes Integer.parseInt throw, and the exchange then
            // answers with the server-error envelope. A page below 1 is raised to 1.
            int size = r.p("pageSize").isEmpty() ? 50 : Integer.parseInt(r.p("pageSize"));
            int page = r.p("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.p("page")));
            Map<String, JsonArray> days = new LinkedHashMap<>();
            // Both ends are clamped to the list size. With 7 waybills and pageSize 5, page 2 takes
            // indices 5 to 7 and page 3 is empty.
            for (JsonObject w : done.subList(Math.min(done.size(), (page - 1) * size), Math.min(done.size(), page * size))) {
                JsonArray sorts = w.getAsJsonArray("sorts");
                // The day is taken in the JVM's default time zone. The LinkedHashMap keeps
                // first-seen order, so days come out newest first because done is sorted.
                String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(w.get("create_time").getAsLong() * 1000));
                long[] span = span(w);
                JsonObject d = detail(st, w);
                days.computeIfAbsent(day, x -> new JsonArray()).add(obj("waybill_id", s(w, "waybill_id"), "waybill_status", s(w, "waybill_status"),
                        "start_station_name", s(station(st, s(sorts.get(0).getAsJsonObject(), "station_id")), "station_name"),
                        "end_station_name", s(station(st, s(sorts.get(sorts.size() - 1).getAsJsonObject(), "station_id")), "station_name"),
                        "mission_start_time", String.valueOf(span[0]), "misson_end_time", String.valueOf(span[1]),
                        "period_time", s(d, "period_time"), "total_time", s(d, "total_time"), "is_external", d.get("is_external"),
                        "is_exception", d.getAsJsonArray("exception_info").size() > 0 ? 1 : 0, "order_id_info", orders(st, w), "cargo_info", d.get("cargo_info")));
            }
            JsonArray list = new JsonArray();
            days.forEach((x, l) -> list.add(obj("date", x, "list", l)));
            // the cargo of all the tasks of the asked state in the range
            int boxes = 0;
            double volume = 0, weight = 0;
            for (JsonObject w : done) {
                JsonObject c = HomeApi.cargo(st, s(w, "waybill_id"));
                boxes += Integer.parseInt(s(c, "box_num"));
                volume += Double.parseDouble(or(s(c, "volume"), "0"));
                weight += Double.parseDouble(or(s(c, "weight"), "0"));
            }
            return obj("statistic_count", count, "total_cargo_info", obj("total_box_num", String.valueOf(boxes), "total_volume", HomeApi.decimal(volume),
                    "total_weight", HomeApi.decimal(weight)), "task_list", list);
        });
        // The message centre: newest first, created between start_date and end_date (epoch seconds, 0 = open), the page after the
        // message message_id, at most limit; times shown as yyyy-MM-dd HH:mm:ss.
        t.put("/driver/messagecenter", (st, r, me) -> {
            List<JsonObject> all = messages(st, me);
            long start = DriverApi.num(r.p("start_date")), end = DriverApi.num(r.p("end_date"));
            // A bound of 0 leaves that side open. A message outside either bound is dropped before
            // paging.
            all.removeIf(m -> start > 0 && DriverApi.num(s(m, "create_time")) < start || end > 0 && DriverApi.num(s(m, "create_time")) > end);
            int from = 0;
            // The page starts after the last message whose id matches. An id that matches none
            // starts the page at the first message.
            for (int i = 0; i < all.size(); i++) if (s(all.get(i), "id").equals(r.p("message_id"))) from = i + 1;
            // Only a positive integer with no leading zero is taken as limit. Anything else
            // returns the whole rest of the list.
            int limit = r.p("limit").matches("[1-9]\\d*") ? Integer.parseInt(r.p("limit")) : all.size();
            JsonArray page = new JsonArray();
            for (JsonObject m : all.subList(Math.min(from, all.size()), Math.min(all.size(), from + limit))) {
                // Working on a copy means that rewriting create_time as text leaves the stored
                // message's value as it was.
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
            // The JSON-array form is parsed as is. Any other form is split on commas below, with
            // blank pieces skipped.
            if (imgs.startsWith("[")) list = JsonParser.parseString(imgs).getAsJsonArray();
            else for (String u : imgs.split(",")) if (!u.isBlank()) list.add(u.trim());
            st.list("opinions").add(obj("id", st.nextId("F"), "phone", s(me, "phone"), "create_time", System.currentTimeMillis() / 1000,
                    "type", need(r, "type"), "content", need(r, "content"), "contract_phone", r.p("contract_phone"),
                    "img_list", list,
                    "deal_time", "", "deal_name", "", "deal_result", "", "opinion_status_desc", "Pending"));
            return new JsonPrimitive(true);
        });
    }

    /** A waybill as model/TaskDetailModel reads it (history detail, a schedule day): the span it ran or is planned for, its
     *  length along its stops, the stops grouped by city, its cargo and the exceptions reported on it. */
    static JsonObject detail(Store st, JsonObject w) {
        JsonArray sorts = w.getAsJsonArray("sorts"), cities = new JsonArray();
        long[] span = span(w);
        double km = 0;
        JsonObject prev = null, city = null;
        // Distance is summed over consecutive stops, so a waybill with one stop has distance 0.
        for (JsonElement e : sorts) {
            JsonObject sort = e.getAsJsonObject(), stn = station(st, s(sort, "station_id"));
            if (prev != null) km += distance(prev, stn);
            prev = stn;
            // A new city group opens only when the city name differs from the previous stop's. A
            // city visited twice with another city in between therefore gets two groups.
            if (city == null || !s(city, "city_name").equals(s(stn, "city_name"))) cities.add(city = obj("city_name", s(stn, "city_name"), "city_id", s(stn, "city_id"), "stations", new JsonArray()));
            String ata = secs(s(sort, "ata")), atd = secs(s(sort, "atd"));
            city.getAsJsonArray("stations").add(obj("station_name", s(stn, "station_name"), "sort", s(sort, "sort"), "line_code", s(stn, "station_id"),
                    "eta", secs(s(sort, "eta")), "ata", ata.isEmpty() ? "" : format("HH:mm", Long.parseLong(ata)), "atd", atd.isEmpty() ? "" : format("HH:mm", Long.parseLong(atd)),
                    "arrive_timestamp", or(ata, secs(s(sort, "eta"))), "arrive_time", format("HH:mm", Long.parseLong(or(or(ata, secs(s(sort, "eta"))), "0")))));
        }
        JsonArray exceptions = new JsonArray();
        for (JsonObject x : st.all("exceptions", "phone", s(w, "driver_phone"))) {
            // An exception counts for this waybill only if its comma-separated waybill_ids contain
            // this waybill's id exactly.
            if (!List.of(s(x, "waybill_ids").split(",")).contains(s(w, "waybill_id"))) continue;
            exceptions.add(obj("happen_time", format("yyyy-MM-dd HH:mm", Long.parseLong(s(x, "happen_time"))), "exception_type", s(x, "exception_type"),
                    "exception_desc", s(x, "exception_desc"), "exception_img_list", x.get("exception_img_list"), "station_address", s(x, "station_address"),
                    "order_list", x.get("order_id_info"), "status", x.get("status")));
        }
        // The span is in seconds, so this truncates to whole minutes.
        long minutes = (span[1] - span[0]) / 60;
        // For example, 95 minutes gives "1小时35分钟" and 45 gives "45分钟". The distance is rounded to
        // one decimal, so 12.34 km becomes 12.3.
        return obj("waybill_id", s(w, "waybill_id"), "period_time", format("HH:mm", span[0]) + "-" + format("HH:mm", span[1]),
                "total_time", (minutes >= 60 ? minutes / 60 + "小时" : "") + minutes % 60 + "分钟", "total_distance", HomeApi.decimal(Math.round(km * 10) / 10.0),
                "first_station_eta", String.valueOf(span[0]), "last_station_eta", String.valueOf(span[1]), "station_list", cities,
                "exception_info", exceptions, "is_external", s(w, "is_external").equals("1") ? 1 : 0, "cargo_info", HomeApi.cargo(st, s(w, "waybill_id")));
    }

    /** When a waybill starts (its start, else its first stop's arrival or ETA) and ends (its last stop's arrival, else ETA), epoch seconds. */
    static long[] span(JsonObject w) {
        JsonArray sorts = w.getAsJsonArray("sorts");
        JsonObject first = sorts.get(0).getAsJsonObject(), last = sorts.get(sorts.size() - 1).getAsJsonObject();
        // The start falls back in turn to the waybill's start time, the first stop's arrival, its
        // ETA, and then 0.
        long start = Long.parseLong(or(secs(s(w, "start_time")), or(secs(s(first, "ata")), or(secs(s(first, "eta")), "0"))));
        long end = Long.parseLong(or(secs(s(last, "ata")), or(secs(s(last, "eta")), "0")));
        // The end is raised to the start when it is earlier, so the duration derived from it is
        // never negative.
        return new long[] {start, Math.max(start, end)};
    }

    /**
     * Formats epoch seconds with a fresh SimpleDateFormat in the JVM's default time zone.
     */
    static String format(String pattern, long secs) {
        return new SimpleDateFormat(pattern).format(new Date(secs * 1000));
    }

    /** Kilometres between two stations' parking places. */
    static double distance(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(DeviceApi.num(s(a, "parking_lat"))), lat2 = Math.toRadians(DeviceApi.num(s(b, "parking_lat")));
        double dLat = lat2 - lat1, dLng = Math.toRadians(DeviceApi.num(s(b, "parking_lng")) - DeviceApi.num(s(a, "parking_lng")));
        // This is the haversine formula on degree coordinates converted to radians, with 6371 km
        // as the Earth's radius.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static JsonArray orders(Store st, JsonObject w) {
        JsonArray out = new JsonArray();
        // The sf_waybill_no field is filled from the order's sub_order_id.
        st.all("orders", "waybill_id", s(w, "waybill_id")).forEach(o -> out.add(obj("order_id", s(o, "order_id"), "customer_order_code", s(o, "customer_order_code"), "sf_waybill_no", s(o, "sub_order_id"))));
        return out;
    }
}
