/*
 * Holds the ledger balances of one matter as boxed Double values with read-only getters.
 */
package uk.co.zenvevio.dpsmobile.v2.filehistory.models;

/**
 * The ledger balances of one matter.
 */
public class Balances {

    /**
     * Nothing in this class assigns these fields, so each one stays null unless it is filled from
     * outside; unboxing a null getter result into a double throws NullPointerException.
     */
    private Double officeBalance;
    private Double unpaidBills;
    private Double dpuBalance;
    private Double dubBalance;
    private Double clientBalance;
    private Double ddaBalance;
    private Double wipBalance;
    private Double utBalance;
    private Double officeAMBalance;
    private Double clientAMBalance;
    private Double ddaamBalance;
    private Double duuBalance;

    public Double getOfficeBalance() {
        return officeBalance;
    }

    public Double getUnpaidBills() {
        return unpaidBills;
    }

    public Double getDpuBalance() {
        return dpuBalance;
    }

    public Double getDubBalance() {
        return dubBalance;
    }

    public Double getClientBalance() {
        return clientBalance;
    }

    public Double getDdaBalance() {
        return ddaBalance;
    }

    public Double getWipBalance() {
        return wipBalance;
    }

    public Double getUtBalance() {
        return utBalance;
    }

    public Double getOfficeAMBalance() {
        return officeAMBalance;
    }

    public Double getClientAMBalance() {
        return clientAMBalance;
    }

    public Double getDdaamBalance() {
        return ddaamBalance;
    }

    public Double getDuuBalance() {
        return duuBalance;
    }
}
