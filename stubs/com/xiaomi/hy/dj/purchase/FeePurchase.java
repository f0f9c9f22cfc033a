package com.xiaomi.hy.dj.purchase;

/** Stand-in for the Xiaomi SDK's WeChat WAP order (see HyDJ). */
public class FeePurchase {
    private String cpOrderId;
    private String feeValue;
    private String cpUserInfo;

    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
    public void setFeeValue(String feeValue) { this.feeValue = feeValue; }
    public void setCpUserInfo(String cpUserInfo) { this.cpUserInfo = cpUserInfo; }

    @Override
    public String toString() {
        return "FeePurchase{cpOrderId=" + cpOrderId + ", feeValue=" + feeValue
                + ", cpUserInfo=" + cpUserInfo + "}";
    }
}
