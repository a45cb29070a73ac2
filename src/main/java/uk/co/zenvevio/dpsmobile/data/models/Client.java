/*
 * Immutable snapshot of a client: reference, name, company, email, postcode, telephone, an on-hold
 * flag and an unpaid bill amount. It implements Parcelable so it can be passed between components.
 * writeToParcel writes six strings, then one byte for the flag, then a double. The Parcel
 * constructor reads them back in exactly that order.
 */
package uk.co.zenvevio.dpsmobile.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Client implements Parcelable {

    private final String clientRef;
    private final String clientName;
    private final String clientCompanyName;
    private final String clientEmail;
    private final String clientPostCode;
    private final String clientTelephone;
    private final boolean clientOnHold;
    private final double unPaidBill;

    /**
     * Stores the values exactly as given. Nothing is checked, so null strings and negative amounts
     * are kept unchanged.
     */
    public Client(String clientRef, String clientName, String clientCompanyName, String clientEmail, String clientPostCode, String clientTelephone, boolean clientOnHold, double unPaidBill) {
        this.clientRef = clientRef;
        this.clientName = clientName;
        this.clientCompanyName = clientCompanyName;
        this.clientEmail = clientEmail;
        this.clientPostCode = clientPostCode;
        this.clientTelephone = clientTelephone;
        this.clientOnHold = clientOnHold;
        this.unPaidBill = unPaidBill;
    }

    public String getClientRef() {
        return clientRef;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientCompanyName() {
        return clientCompanyName;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public String getClientPostCode() {
        return clientPostCode;
    }

    public String getClientTelephone() {
        return clientTelephone;
    }

    public boolean isClientOnHold() {
        return clientOnHold;
    }

    public double getUnPaidBill() {
        return unPaidBill;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(clientRef);
        parcel.writeString(clientName);
        parcel.writeString(clientCompanyName);
        parcel.writeString(clientEmail);
        parcel.writeString(clientPostCode);
        parcel.writeString(clientTelephone);
        // The boolean goes into the parcel as a single byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (clientOnHold ? 1 : 0));
        parcel.writeDouble(unPaidBill);
    }

    /**
     * Reads in the same order as writeToParcel. Any non-zero byte is taken as on hold, so a byte
     * of 2 would also read as true.
     */
    protected Client(Parcel parcel) {
        clientRef = parcel.readString();
        clientName = parcel.readString();
        clientCompanyName = parcel.readString();
        clientEmail = parcel.readString();
        clientPostCode = parcel.readString();
        clientTelephone = parcel.readString();
        clientOnHold = parcel.readByte() != 0;
        unPaidBill = parcel.readDouble();
    }

    /**
     * Typed creator the platform uses to rebuild Client instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Client> CREATOR = new Parcelable.Creator<Client>() {
        @Override
        public Client createFromParcel(Parcel source) {
            return new Client(source);
        }

        @Override
        public Client[] newArray(int size) {
            return new Client[size];
        }
    };
}
