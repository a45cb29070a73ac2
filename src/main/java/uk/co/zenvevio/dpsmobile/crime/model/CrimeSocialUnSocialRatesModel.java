/*
 * Holds eight double rates, a social rate and an unsocial rate for each of four categories:
 * advAssi, travel from, travel to and wait. It has no logic. It is a mutable holder with a getter
 * and setter per field, and the no-argument constructor leaves every rate at 0.0.
 */
package uk.co.zenvevio.dpsmobile.crime.model;

public class CrimeSocialUnSocialRatesModel {
    /**
     * The rates pair up as social and unsocial for each category, declared in the same order the
     * full constructor takes them.
     */
    private double advAssiSocialRate;
    private double advAssiUnSocialRate;

    private double travelFromSocialRate;
    private double travelFromUnSocialRate;

    private double travelToSocialRate;
    private double travelToUnSocialRate;

    private double waitSocialRate;
    private double waitUnSocialRate;

    /**
     * All eight rates stay at 0.0 until the setters are called.
     */
    public CrimeSocialUnSocialRatesModel() {
    }

    /**
     * The arguments are positional and all are doubles, so swapping two compiles silently. The
     * order is social then unsocial for advAssi, travel from, travel to and wait.
     */
    public CrimeSocialUnSocialRatesModel(double advAssiSocialRate, double advAssiUnSocialRate, double travelFromSocialRate, double travelFromUnSocialRate, double travelToSocialRate, double travelToUnSocialRate, double waitSocialRate, double waitUnSocialRate) {
        this.advAssiSocialRate = advAssiSocialRate;
        this.advAssiUnSocialRate = advAssiUnSocialRate;
        this.travelFromSocialRate = travelFromSocialRate;
        this.travelFromUnSocialRate = travelFromUnSocialRate;
        this.travelToSocialRate = travelToSocialRate;
        this.travelToUnSocialRate = travelToUnSocialRate;
        this.waitSocialRate = waitSocialRate;
        this.waitUnSocialRate = waitUnSocialRate;
    }

    public double getAdvAssiSocialRate() {
        return advAssiSocialRate;
    }

    public void setAdvAssiSocialRate(double advAssiSocialRate) {
        this.advAssiSocialRate = advAssiSocialRate;
    }

    public double getAdvAssiUnSocialRate() {
        return advAssiUnSocialRate;
    }

    public void setAdvAssiUnSocialRate(double advAssiUnSocialRate) {
        this.advAssiUnSocialRate = advAssiUnSocialRate;
    }

    public double getTravelFromSocialRate() {
        return travelFromSocialRate;
    }

    public void setTravelFromSocialRate(double travelFromSocialRate) {
        this.travelFromSocialRate = travelFromSocialRate;
    }

    public double getTravelFromUnSocialRate() {
        return travelFromUnSocialRate;
    }

    public void setTravelFromUnSocialRate(double travelFromUnSocialRate) {
        this.travelFromUnSocialRate = travelFromUnSocialRate;
    }

    public double getTravelToSocialRate() {
        return travelToSocialRate;
    }

    public void setTravelToSocialRate(double travelToSocialRate) {
        this.travelToSocialRate = travelToSocialRate;
    }

    public double getTravelToUnSocialRate() {
        return travelToUnSocialRate;
    }

    public void setTravelToUnSocialRate(double travelToUnSocialRate) {
        this.travelToUnSocialRate = travelToUnSocialRate;
    }

    public double getWaitSocialRate() {
        return waitSocialRate;
    }

    public void setWaitSocialRate(double waitSocialRate) {
        this.waitSocialRate = waitSocialRate;
    }

    public double getWaitUnSocialRate() {
        return waitUnSocialRate;
    }

    public void setWaitUnSocialRate(double waitUnSocialRate) {
        this.waitUnSocialRate = waitUnSocialRate;
    }
}
