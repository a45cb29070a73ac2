/* Stand-in, not product code: the replacement server's reports endpoints (see StubServer). */
package stubserver;

final class ReportsApi {
    private ReportsApi() {}

    static void register(StubServer s) {
    }
}
