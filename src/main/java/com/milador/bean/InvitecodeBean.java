/*
 * Holds the reply to a referral-code request. It carries a status and message, the referral code
 * and the texts that go with it, a list of ReferalDataBean entries read from referral_used_data,
 * and a set of call-masking settings. Unlike several other beans here, it does not extend
 * ResponseBean and declares its own response_status and message keys. Gson fills the fields by
 * their SerializedName keys, and the accessors pass references through unchanged.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class InvitecodeBean implements Serializable {



    @SerializedName("response_status")
    private String responseStatus;
    /**
     * Public and also exposed through getMessage and setMessage, so it can be changed either way;
     * both routes touch the same field.
     */
    @SerializedName("message")
    public String message;
    /**
     * Also public; the mask number is kept as a string, so leading zeros or a plus sign stay as
     * received.
     */
    @SerializedName("twilio_mask_number")
    public String twilioMaskNumber;
    @SerializedName("referral_code")
    private String referralCode;
    @SerializedName("message_txt")
    private String messageTxt;
    @SerializedName("message_share")
    private String messageShare;
    /**
     * Each array element under referral_used_data becomes one ReferalDataBean. The list is null
     * when the key is missing, and the getter hands it out by reference.
     */
    @SerializedName("referral_used_data")
    private List<ReferalDataBean> referralUsedData;

    /**
     * The five call_mask_* keys map to independent strings; nothing in this class checks that they
     * are present together.
     */
    @SerializedName("call_mask_type")
    private String callMaskType;
    @SerializedName("call_mask_sid")
    private String callMaskSid;
    @SerializedName("call_mask_token")
    private String callMaskToken;
    @SerializedName("call_mask_caller_id")
    private String callMaskCallerId;
    @SerializedName("call_mask_url")
    private String callMaskUrl;


    public String getCallMaskCallerId() {
        return callMaskCallerId;
    }

    public String getCallMaskSid() {
        return callMaskSid;
    }

    public String getCallMaskToken() {
        return callMaskToken;
    }

    public String getCallMaskType() {
        return callMaskType;
    }

    public String getCallMaskUrl() {
        return callMaskUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageShare() {
        return messageShare;
    }

    public String getMessageTxt() {
        return messageTxt;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public List<ReferalDataBean> getReferralUsedData() {
        return referralUsedData;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public String getTwilioMaskNumber() {
        return twilioMaskNumber;
    }

    public void setCallMaskCallerId(String callMaskCallerId) {
        this.callMaskCallerId = callMaskCallerId;
    }

    public void setCallMaskSid(String callMaskSid) {
        this.callMaskSid = callMaskSid;
    }

    public void setCallMaskToken(String callMaskToken) {
        this.callMaskToken = callMaskToken;
    }

    public void setCallMaskType(String callMaskType) {
        this.callMaskType = callMaskType;
    }

    public void setCallMaskUrl(String callMaskUrl) {
        this.callMaskUrl = callMaskUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageShare(String messageShare) {
        this.messageShare = messageShare;
    }

    public void setMessageTxt(String messageTxt) {
        this.messageTxt = messageTxt;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setReferralUsedData(List<ReferalDataBean> referralUsedData) {
        this.referralUsedData = referralUsedData;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setTwilioMaskNumber(String twilioMaskNumber) {
        this.twilioMaskNumber = twilioMaskNumber;
    }

    @Override
    public String toString() {
        // Every field is included, and the nested list is rendered through each ReferalDataBean's
        // own toString.
        return "InvitecodeBean{" +
                "responseStatus='" + responseStatus + '\'' +
                ", message='" + message + '\'' +
                ", twilioMaskNumber='" + twilioMaskNumber + '\'' +
                ", referralCode='" + referralCode + '\'' +
                ", messageTxt='" + messageTxt + '\'' +
                ", messageShare='" + messageShare + '\'' +
                ", referralUsedData=" + referralUsedData +
                ", callMaskType='" + callMaskType + '\'' +
                ", callMaskSid='" + callMaskSid + '\'' +
                ", callMaskToken='" + callMaskToken + '\'' +
                ", callMaskCallerId='" + callMaskCallerId + '\'' +
                ", callMaskUrl='" + callMaskUrl + '\'' +
                '}';
    }
}
