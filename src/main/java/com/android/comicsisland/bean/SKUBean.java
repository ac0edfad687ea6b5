package com.android.comicsisland.bean;

/**
 * One stock-keeping unit of a product: Type 1 paid, 2 given, 3 discount, 4 bonus; Quantity as a number string.
 */
public class SKUBean {
    public String Type;
    public String Name;
    public String Quantity;
}
