/*
 * Holds one user's account state as strings, and can refresh its monthly flag and balance fields
 * from either of two balance result types.
 */
package com.android.comicsisland.bean;

import com.android.comicsisland.bean.story.StoryPayResultBean;
import com.android.comicsisland.entitys.BalanceEntity;

import java.io.Serializable;

public class UserAccountBean implements Serializable {
    public String isdeleted;
    public String platformid;
    public String userid;

    public String ismonthly;

    public String usingdeposit;
    public String usingpresent;
    public String voucheramount;

    public String days;
    public String projectid;

    public String ispaused;

    /**
     * A null balance leaves everything unchanged; otherwise monthly, amount and present are copied
     * into ismonthly, usingdeposit and usingpresent, and the other fields keep their values.
     */
    public void updateSelfBy(BalanceEntity balance) {
        if (balance!=null) {
            this.ismonthly = balance.monthly;
            this.usingdeposit = balance.amount;
            this.usingpresent = balance.present;
        }
    }

    /**
     * Uses the same mapping as the BalanceEntity overload, so both sources update the same three
     * fields in the same way.
     */
    public void updateSelfBy(StoryPayResultBean balance) {
        if (balance!=null) {
            this.ismonthly = balance.ismonthly;
            this.usingdeposit = balance.amount;
            this.usingpresent = balance.present;
        }
    }
}
