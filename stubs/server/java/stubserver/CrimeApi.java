/* Stand-in, not product code: the replacement server's crime endpoints (see StubServer). */
package stubserver;

final class CrimeApi {
    private CrimeApi() {}

    static void register(StubServer s) {
    }
}
