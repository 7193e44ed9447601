/*
 * Stand-in for the app's servers: the calls of the other driver/home screens (route detail, in-transit exceptions, truck load and seal history, station filter, search), each reading and changing the store; their seed data is
 * seed-route.json.
 */
package backend;

import static backend.Routes.*;

import java.util.Map;

final class RouteApi {
    private RouteApi() {
    }

    static void register(Map<String, H> t) {
    }
}
