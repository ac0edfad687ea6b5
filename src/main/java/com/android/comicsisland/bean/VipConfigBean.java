/*
 * Holds VIP pricing settings: a payment id, whether the user is VIP, a VIP discount, and a list of
 * ranges. Each range pairs a start index with a pay discount. Fields have capitalized names and
 * are reached only through the getters and setters.
 */
package com.android.comicsisland.bean;

import java.util.List;

public class VipConfigBean {


    private int PaymentId;
    private boolean IsVip;
    private double VipDiscount;
    /**
     * Stays null until setRangs is called; getRangs returns the stored list itself, not a copy.
     */
    private List<RangsBean> Rangs;

    public int getPaymentId() {
        return PaymentId;
    }

    public void setPaymentId(int PaymentId) {
        this.PaymentId = PaymentId;
    }

    public boolean isIsVip() {
        return IsVip;
    }

    public void setIsVip(boolean IsVip) {
        this.IsVip = IsVip;
    }

    public double getVipDiscount() {
        return VipDiscount;
    }

    public void setVipDiscount(double VipDiscount) {
        this.VipDiscount = VipDiscount;
    }

    public List<RangsBean> getRangs() {
        return Rangs;
    }

    public void setRangs(List<RangsBean> Rangs) {
        this.Rangs = Rangs;
    }

    /**
     * One range entry; nothing here keeps the entries in StartIndex order.
     */
    public static class RangsBean {

        /**
         * StartIndex defaults to 0 and PayDiscount to 0.0 until set.
         */
        private int StartIndex;
        private double PayDiscount;

        public int getStartIndex() {
            return StartIndex;
        }

        public void setStartIndex(int StartIndex) {
            this.StartIndex = StartIndex;
        }

        public double getPayDiscount() {
            return PayDiscount;
        }

        public void setPayDiscount(double PayDiscount) {
            this.PayDiscount = PayDiscount;
        }
    }
}
