/* Stand-in, not product code: the replacement server's records endpoints (see StubServer). */
package stubserver;

final class RecordsApi {
    private RecordsApi() {}

    static void register(StubServer s) {
    }
}
