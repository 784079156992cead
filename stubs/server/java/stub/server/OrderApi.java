package stub.server;

import java.util.Map;

import static stub.server.StubServer.*;

/** Orders (the stand-in never takes a payment: orders stay unpaid). */
final class OrderApi {
    private OrderApi() {
    }

    static void register(Map<String, Api> m) {
    }
}
