/*
 * Stand-in for the app's servers: the delivery calls of driver/collectsendtask (delivery, payment, packing, preview, sign-back, truck load), each reading and changing the store; their seed data is
 * seed-deliver.json.
 */
package backend;

import static backend.Routes.*;

import java.util.Map;

final class DeliverApi {
    private DeliverApi() {
    }

    static void register(Map<String, H> t) {
    }
}
