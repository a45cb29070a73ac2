package uk.co.zenvevio.dpsmobile.v2.contact.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A Graph message list, as the sent-items search returns it.
 */
public class GAPIMailSentResponseBody implements Serializable {

    @SerializedName("@odata.context")
    private String odataContext;
    private List<Value> value = null;
}
