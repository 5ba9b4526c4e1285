package backend;

/** Endpoints of this area of the app (none yet). */
final class CallsApi {
    private CallsApi() {
    }

    static void register(Backend b) {
    }
}
