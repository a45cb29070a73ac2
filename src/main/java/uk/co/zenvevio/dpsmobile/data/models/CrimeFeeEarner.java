package uk.co.zenvevio.dpsmobile.data.models;

/**
 * A fee earner from the crime look-up: id, user id and hourly rate.
 */
public class CrimeFeeEarner {

    private int id;
    private String userId;
    private double rate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
