/* Stand-in, not product code: the replacement server's core endpoints (see StubServer). */
package stubserver;

final class CoreApi {
    private CoreApi() {}

    static void register(StubServer s) {
    }
}
