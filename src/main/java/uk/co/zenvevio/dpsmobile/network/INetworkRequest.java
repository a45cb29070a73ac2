/*
 * Contract for a network request that begins when start is called.
 */
package uk.co.zenvevio.dpsmobile.network;

import java.io.IOException;

public interface INetworkRequest {
    void start() throws IOException;
}
