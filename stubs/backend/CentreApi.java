/*
 * Stand-in for the app's servers: the user-centre, e-mail and web-plugin calls (history, messages, feedback, e-mails, plugins), each reading and changing the store; their seed data is
 * seed-centre.json.
 */
package backend;

import static backend.Routes.*;

import java.util.Map;

final class CentreApi {
    private CentreApi() {
    }

    static void register(Map<String, H> t) {
    }
}
