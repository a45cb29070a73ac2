package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

import java.util.List;

/**
 * Unlike ContactList and FHData, this class is not Serializable. Java serialization of it, or of
 * any object holding one in a field, throws NotSerializableException.
 */
public class FHEmailResponse {

    private Data data;
    /**
     * Stored as received; the class never interprets it.
     */
    private String status;
    private Object messageBody;
    private Object messageHeader;
    /**
     * Null, not empty, until set, so check before iterating.
     */
    private List<Object> detailStatus = null;

    public FHEmailResponse() {
    }

    /**
     *
     * @return
     * The data
     */
    public Data getData() {
        return data;
    }

    /**
     *
     * @param data
     * The data
     */
    public void setData(Data data) {
        this.data = data;
    }

    /**
     *
     * @return
     * The status
     */
    public String getStatus() {
        return status;
    }

    /**
     *
     * @param status
     * The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     *
     * @return
     * The messageBody
     */
    public Object getMessageBody() {
        return messageBody;
    }

    /**
     *
     * @param messageBody
     * The messageBody
     */
    public void setMessageBody(Object messageBody) {
        this.messageBody = messageBody;
    }

    /**
     *
     * @return
     * The messageHeader
     */
    public Object getMessageHeader() {
        return messageHeader;
    }

    /**
     *
     * @param messageHeader
     * The messageHeader
     */
    public void setMessageHeader(Object messageHeader) {
        this.messageHeader = messageHeader;
    }

    /**
     *
     * @return
     * The detailStatus
     */
    public List<Object> getDetailStatus() {
        return detailStatus;
    }

    /**
     *
     * @param detailStatus
     * The detailStatus
     */
    public void setDetailStatus(List<Object> detailStatus) {
        this.detailStatus = detailStatus;
    }
}
