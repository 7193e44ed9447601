/*
 * Stand-in for the app's servers: the calls of the device parts (location reports, cold-chain temperatures, print counts), each reading and changing the store; their seed data is
 * seed-device.json.
 */
package backend;

import static backend.Routes.*;

import java.util.Map;

final class DeviceApi {
    private DeviceApi() {
    }

    static void register(Map<String, H> t) {
    }
}
