/*
 * Abstract base for home page sections: a section type from the list below, an untyped payload, a
 * title and a discount.
 */
package com.android.comicsisland.bean;

public abstract class IndexTopicBean {

    /**
     * 0: 轮播图，1：图标列表 2：书单专刊，3 修复 4、最新 5、今日推荐 6、轻松阅读 7:书单我要推荐
     */
    protected int topicType;
    /**
     * Untyped, so readers must cast it to whatever the section holds.
     */
    protected Object obj;
    protected String titleName;
    private double discount;

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double disccount) {
        this.discount = disccount;
    }


    public boolean hasDisccount(){
        // Open interval test: 0.5 counts, 0 and 1 do not; the float literals widen to double for
        // the comparison.
        return discount>0f&&discount<1f;
    }


    public String getTitleName() {
        return titleName;
    }
}
