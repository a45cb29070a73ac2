/* Stand-in, not product code: the replacement server's contacts endpoints (see StubServer). */
package stubserver;

final class ContactsApi {
    private ContactsApi() {}

    static void register(StubServer s) {
    }
}
