package com.peltario.txtreaderlib.grid;

import java.util.ArrayList;

/**
 * The cells of a BookGridView, in grid order.
 */
public class GridDataModel extends ArrayList<GridItem> {
}
