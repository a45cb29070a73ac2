/*
 * Holds two string values, mpu and rate, through plain getters and setters, with no parsing or
 * checks.
 */
package uk.co.zenvevio.dpsmobile.v2.contact.models;

public class TimePreData {

    private String mpu;

    private String rate;

    public String getMpu() {
        return mpu;
    }

    public void setMpu(String mpu) {
        this.mpu = mpu;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
