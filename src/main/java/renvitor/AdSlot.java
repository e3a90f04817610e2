/*
 * Mutable pairing of an AdManager with a unit id string. Both can be replaced through the setters,
 * and neither is checked for null.
 */
package renvitor;

public class AdSlot {

    private AdManager ad;
    private String unitId;

    public AdSlot(AdManager ad, String unitId) {
        this.ad = ad;
        this.unitId = unitId;
    }

    public AdManager getAd() {
        return ad;
    }

    public void setAd(AdManager ad) {
        this.ad = ad;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }
}
