/* Stand-in, not product code: the replacement server's dictation endpoints (see StubServer). */
package stubserver;

final class DictationApi {
    private DictationApi() {}

    static void register(StubServer s) {
    }
}
