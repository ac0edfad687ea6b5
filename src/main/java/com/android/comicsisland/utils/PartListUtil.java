package com.android.comicsisland.utils;

import com.android.comicsisland.bean.MhdPartBean;
import com.android.comicsisland.bean.PartInfoBean;

import java.util.List;

/**
 * Finding parts in the part lists the readers hold (which may run first part first or last part
 * first).
 */
public class PartListUtil {

    /** The position of the part with this part number, or -1. */
    public static int indexOf(List<MhdPartBean> parts, String partNumber) {
        if (parts != null && partNumber != null) {
            for (int i = 0; i < parts.size(); i++) {
                if (partNumber.equals(parts.get(i).partnumber)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The position of the part with this id, or -1. */
    public static int indexOfPart(List<PartInfoBean> parts, String partId) {
        if (parts != null && partId != null) {
            for (int i = 0; i < parts.size(); i++) {
                if (partId.equals(parts.get(i).getPart_id())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** True when the list runs from the last part to the first. */
    public static boolean isDescending(List<PartInfoBean> parts) {
        if (parts == null || parts.size() < 2) {
            return false;
        }
        return NumberUtils.parseInt(parts.get(0).getPartnumber()) > NumberUtils.parseInt(parts.get(parts.size() - 1).getPartnumber());
    }

    /**
     * The position of the part read after (pullUp) or before the part with this number, whichever
     * way the list runs; -1 when that part is not in the list. The result may be the list's size or
     * -1 past its ends.
     */
    public static int findAdjacentIndex(List<PartInfoBean> parts, String partNumber, boolean pullUp) {
        if (parts == null || partNumber == null) {
            return -1;
        }
        for (int i = 0; i < parts.size(); i++) {
            if (partNumber.equals(parts.get(i).getPartnumber())) {
                boolean forward = pullUp != isDescending(parts);
                return forward ? i + 1 : i - 1;
            }
        }
        return -1;
    }
}
