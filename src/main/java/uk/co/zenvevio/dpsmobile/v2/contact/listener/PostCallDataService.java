/*
 * Retrofit declarations for the diary, transfer-token and mail requests. Each method returns a
 * Call that does nothing until it is executed or enqueued, and the Retrofit instance's converter
 * turns the request and response objects into and out of HTTP bodies.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.listener;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

import uk.co.zenvevio.dpsmobile.v2.contact.models.DraftMailBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.EOutBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.GAPIMailSentResponseBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.MsgBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.MsgData;
import uk.co.zenvevio.dpsmobile.v2.contact.models.OutBoundCall;
import uk.co.zenvevio.dpsmobile.v2.contact.models.RBody;
import uk.co.zenvevio.dpsmobile.v2.contact.models.RuntimeStatus;
import uk.co.zenvevio.dpsmobile.v2.contact.models.TransferToken;

public interface PostCallDataService {

    @POST("Diary/SaveDiary")
    Call<Object> generateEmailOut(@Body EOutBody eOutBody);

    @GET
    Call<Object> getEmailSubject(@Url String emailUrl);

    @GET
    Call<RuntimeStatus> getStatus(@Url String url);

    /**
     * encoded = true puts the caller's string into the path without escaping it, so the string may
     * contain slashes.
     */
    @POST("{fullUrl}")
    @Headers({
            "Content-Type: application/json"
    })
    Call<TransferToken> getTransferToken(@Path(encoded = true, value = "fullUrl") String url, @Body MsgData data);

    /**
     * Form-encoded overload that sends title, body and userId as form fields instead of a JSON
     * MsgData.
     */
    @FormUrlEncoded
    @POST("diary/v1/Diary/Files/TransferToken")
    Call<TransferToken> getTransferToken(@Field("title") String physicalName,
                                         @Field("body") String base64Body,
                                         @Field("userId") String userId);

    /**
     * The leading slash resolves this path from the host root and drops any path in the base URL,
     * unlike the relative paths elsewhere in this interface.
     */
    @FormUrlEncoded
    @POST("/diary/v1/Diary/SaveDiary")
    Call<RBody> saveCallRecord(@Field("title") String title,
                               @Field("body") String Body,
                               @Field("userId") long userId);

    @GET("mailFolders('SentItems')/messages?$top=1")
    Call<GAPIMailSentResponseBody> searchSentMail();

    @POST("document-handler/v1/Office365/Messages/CopyAsMsg/diary")
    Call<MsgBody> copySentMail(@Body JsonObject copyMsg);

    @POST("messages")
    Call<DraftMailBody> draftEmail(@Body JsonObject email);

    @POST("messages/{id}/send")
    Call<Void> sendDraft(@Path("id") String id);

    @POST("diary/v1/Diary/SaveDiary")
    Call<RBody> sendCallRecord(@Body OutBoundCall oc);
}
