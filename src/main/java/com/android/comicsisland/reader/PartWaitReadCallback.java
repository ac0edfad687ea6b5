package com.android.comicsisland.reader;

import com.android.comicsisland.bean.PartWaitReadBean;

/**
 * Told when the part the reader waits for is ready to open.
 */
public abstract class PartWaitReadCallback {

    private final PartWaitReadBean part;

    public PartWaitReadCallback(PartWaitReadBean part) {
        this.part = part;
    }

    public PartWaitReadBean getPart() {
        return part;
    }

    public abstract void onPartReady(PartWaitReadBean part);
}
