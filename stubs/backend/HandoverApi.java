/*
 * Stand-in for the app's servers: the handover calls of driver/handover, boxcode and scanboxcode (handover scans, delivery, receipts, abnormal reports), each reading and changing the store; their seed data is
 * seed-handover.json.
 */
package backend;

import static backend.Routes.*;

import java.util.Map;

final class HandoverApi {
    private HandoverApi() {
    }

    static void register(Map<String, H> t) {
    }
}
