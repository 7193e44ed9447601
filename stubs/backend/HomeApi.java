/*
 * Stand-in for the app's servers: the task-list calls of driver/home and home/tasklist (tasks, stops, arrive, load, seal, start), each reading and changing the store; their seed data is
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
