/*
 * Plain holder for one product with its price, discount, monthly flag, labels and denomination,
 * plus its SKU and add-on SKU lists.
 */
package com.android.comicsisland.bean;

import java.util.ArrayList;

public class ProductsBean {
    public ArrayList<AddSKUsBean> AddSKUs;
    public String Discount;
    public String Id;
    public boolean IsMonthly;
    public String Name;
    public String PointId;
    public String Price;
    public ArrayList<SKUBean> SKUs;
    public boolean DefaultProduct;
    public String Label;
    public String ProductLabelDown;
    public String ProductLabelUp;
    public String Denomination;

}
