package com.android.comicsisland.util;

import com.android.comicsisland.utils.DensityUtils;

/**
 * The search screen's name for DensityUtils.
 */
public class DisplayUtil extends DensityUtils {
}
