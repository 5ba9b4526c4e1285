package backend;

/** Endpoints of this area of the app (none yet). */
final class InCallApi {
    private InCallApi() {
    }

    static void register(Backend b) {
    }
}
