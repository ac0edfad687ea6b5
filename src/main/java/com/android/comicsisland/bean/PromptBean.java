package com.android.comicsisland.bean;

/**
 * One purchase notice line, shown as "sequence.content".
 */
public class PromptBean {
    public String sequence;
    public String content;
}
