/*
 * Describes one entry of referral usage data: a name, a user type and the bonus terms tied to it,
 * namely trip limit, bonus amount, bonus type, credit-apply value and expiry date. InvitecodeBean
 * holds a list of these. Gson fills every field by its SerializedName key, and all of them are
 * strings, so numeric or date values reach callers unparsed.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReferalDataBean implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("user_type")
    private String userType;
    /**
     * triplimit arrives as a string, so a caller needing a count must parse it and handle empty or
     * non-numeric text.
     */
    @SerializedName("triplimit")
    private String tripLimit;
    /**
     * The amount is kept as text, so no rounding happens here; parsing and formatting are up to
     * the caller.
     */
    @SerializedName("bonusamt")
    private String bonusAmt;
    @SerializedName("bonustype")
    private String bonusType;
    @SerializedName("credit_apply")
    private String creditApply;
    /**
     * The expiry date stays in whatever string format the server sends; no date parsing or expiry
     * check happens in this class.
     */
    @SerializedName("expiry_date")
    private String expiryDate;


    public String getBonusAmt() {
        return bonusAmt;
    }

    public String getBonusType() {
        return bonusType;
    }

    public String getCreditApply() {
        return creditApply;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getName() {
        return name;
    }

    public String getTripLimit() {
        return tripLimit;
    }

    public String getUserType() {
        return userType;
    }

    public void setBonusAmt(String bonusAmt) {
        this.bonusAmt = bonusAmt;
    }

    public void setBonusType(String bonusType) {
        this.bonusType = bonusType;
    }

    public void setCreditApply(String creditApply) {
        this.creditApply = creditApply;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTripLimit(String tripLimit) {
        this.tripLimit = tripLimit;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        return "ReferalDataBean{" +
                "name='" + name + '\'' +
                ", userType='" + userType + '\'' +
                ", tripLimit='" + tripLimit + '\'' +
                ", bonusAmt='" + bonusAmt + '\'' +
                ", bonusType='" + bonusType + '\'' +
                ", creditApply='" + creditApply + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                '}';
    }
}
