package backend;

/** Endpoints of this area of the app (none yet). */
final class FinanceApi {
    private FinanceApi() {
    }

    static void register(Backend b) {
    }
}
