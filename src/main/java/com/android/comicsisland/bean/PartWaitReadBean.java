package com.android.comicsisland.bean;

import com.android.comicsisland.bean.story.DataState;

/**
 * A part the reader waits for (its table of contents is being fetched, or it is being bought)
 * before opening it: the part number, its index in the part list, how to open it, and whether the
 * reader should open it once ready.
 */
public class PartWaitReadBean {
    public String partId;
    public int partIndex;
    public DataState state;
    public boolean readWhenReady;

    public PartWaitReadBean(String partId, int partIndex, DataState state) {
        this(partId, partIndex, state, true);
    }

    public PartWaitReadBean(String partId, int partIndex, DataState state, boolean readWhenReady) {
        this.partId = partId;
        this.partIndex = partIndex;
        this.state = state;
        this.readWhenReady = readWhenReady;
    }
}
