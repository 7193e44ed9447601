/*
 * Stand-in for the app's servers: the collect calls of driver/collectsendtask (collect orders, list, detail, cancel records, cargo, gain task), each reading and changing the store; their seed data is
 * seed-collect.json.
 */
package backend;

import static backend.Routes.*;

import java.util.Map;

final class CollectApi {
    private CollectApi() {
    }

    static void register(Map<String, H> t) {
    }
}
