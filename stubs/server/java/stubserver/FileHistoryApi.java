/* Stand-in, not product code: the replacement server's filehistory endpoints (see StubServer). */
package stubserver;

final class FileHistoryApi {
    private FileHistoryApi() {}

    static void register(StubServer s) {
    }
}
