/*
 * Declares Retrofit calls to a storage proxy that first create a file entry of a declared length
 * and then write its content range by range. Each call carries a file-system token plus version
 * and date headers, and neither decodes a response body.
 */
package uk.co.zenvevio.dpsmobile.network.retrofit.interfaces;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;

public interface FileUploadInterface
{
    /**
     * The content length header declares the full file size up front; the content itself is
     * written afterwards with uploadChunk.
     */
    @PUT("storage-proxy/v1/StorageProxy/Files/")
    Call<Void> createFile(@Header("x-dps-fs-token") String fileSystemToken,
                          @Header("x-ms-version") String version,
                          @Header("x-ms-date") String date,
                          @Header("x-ms-type") String type,
                          @Header("x-ms-content-length") String contentLength);

    /**
     * The range and write headers place this body within the created file, and Content-Length is
     * given explicitly as the chunk size.
     */
    @PUT("storage-proxy/v1/StorageProxy/Files/?comp=range")
    Call<Void> uploadChunk(
            @Header("x-dps-fs-token") String fileSystemToken,
            @Header("x-ms-version") String version,
            @Header("x-ms-date") String date,
            @Header("Content-Length") String chunkSize,
            @Header("x-ms-range") String rangeValues,
            @Header("x-ms-write") String ms_write,
            @Body RequestBody requestBody);
}
