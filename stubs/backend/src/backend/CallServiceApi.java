package backend;

/** Endpoints of this area of the app (none yet). */
final class CallServiceApi {
    private CallServiceApi() {
    }

    static void register(Backend b) {
    }
}
