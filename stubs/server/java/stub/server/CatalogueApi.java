package stub.server;

import java.util.Map;

import static stub.server.StubServer.*;

/** Course page: catalogue tree, intro, announcements, joining, coin exchange of tasks, service videos. */
final class CatalogueApi {
    private CatalogueApi() {
    }

    static void register(Map<String, Api> m) {
    }
}
