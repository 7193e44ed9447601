/*
 * Stand-in for the app's servers: the task-list calls of driver/home (tasks, stops, loading, sealing, in-transit exceptions, routes, history), each reading and changing the store; their seed data is
 * seed-home.json.
 */
package backend;

import static backend.Routes.*;

import java.util.Map;

final class HomeApi {
    private HomeApi() {
    }

    static void register(Map<String, H> t) {
    }
}
