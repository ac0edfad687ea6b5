package com.quadelia.hfrecyleviewlib;

/**
 * A row of a mixed list (ListItem under its short name).
 */
public interface m_2 extends ListItem {
}
