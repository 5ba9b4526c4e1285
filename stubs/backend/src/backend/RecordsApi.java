package backend;

/** Endpoints of this area of the app (none yet). */
final class RecordsApi {
    private RecordsApi() {
    }

    static void register(Backend b) {
    }
}
