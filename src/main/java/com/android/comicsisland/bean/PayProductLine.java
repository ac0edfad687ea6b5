package com.android.comicsisland.bean;

/**
 * One line of a payment record: the book and chapter bought.
 */
public class PayProductLine implements java.io.Serializable {
    public String bookname;
    public String chaptername;
}
