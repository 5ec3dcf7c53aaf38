package com.valrera.android.sdk.bean;

/**
 * One ad request: what is shown, for which source, and what came of it.
 */
public class AdData {
    /**
     * XSAdSdk.adData sets both id and source to the source number as text.
     */
    private String id;
    private String source;
    /**
     * Only AdVideoHelper.REWARD_VIDEO is held back by the cooldown in XSAdSdk.showAd.
     */
    private String type;
    private String bidding;
    private String adSourceId;
    /**
     * Cleared when the network's reward verification failed; such a play is not paid.
     */
    private boolean verify = true;
    /**
     * Set to show a reward video even inside the cooldown.
     */
    private boolean cdIgnor;
    private boolean redPacket;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBidding() {
        return bidding;
    }

    public void setBidding(String bidding) {
        this.bidding = bidding;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    public boolean isVerify() {
        return verify;
    }

    /**
     * After setVerify(false), a rewarded play still reaches onAdError in XSAdSdk.showAd.
     */
    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public boolean isCdIgnor() {
        return cdIgnor;
    }

    public void setCdIgnor(boolean cdIgnor) {
        this.cdIgnor = cdIgnor;
    }

    public boolean isRedPacket() {
        return redPacket;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }
}
