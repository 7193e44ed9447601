/*
 * Stand-in for the app's servers: the user-centre, e-mail and web-plugin calls (history, messages, feedback, e-mails, plugins), each reading and changing the store; their seed data is
 * seed-centre.json.
 */
package backend;

import static backend.Routes.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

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
    }
}
