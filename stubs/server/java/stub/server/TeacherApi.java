package stub.server;

import java.util.Map;

import static stub.server.StubServer.*;

/** Teaching courses, classes and their students, homework and exams, sign-in. */
final class TeacherApi {
    private TeacherApi() {
    }

    static void register(Map<String, Api> m) {
    }
}
