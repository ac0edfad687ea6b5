package com.peltario.txtreaderlib.nbs;

import java.util.ArrayList;

/**
 * The chapters of a book description, in order.
 */
public class NBSChapterList extends ArrayList<NBSChapterInfo> {
}
