package com.android.comicsisland.filter;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The DIY screen's filters, in the order of its filter icons.
 */
public class FilterFactory {

    public enum FilterType {
        ORIGIN, CONTRAST, SEPIA, GRAYSCALE, VIGNETTE, CROSSHATCH, KUWAHARA, BULGE_DISTORTION, GLASS_SPHERE
    }

    /** Types and their names, index by index. */
    public static class FilterConfig {
        public final List<FilterType> types;
        public final List<String> names;

        FilterConfig(List<FilterType> types, List<String> names) {
            this.types = types;
            this.names = names;
        }
    }

    public static FilterConfig defaultConfig() {
        return new FilterConfig(Arrays.asList(FilterType.values()),
                Arrays.asList("原图", "对比度", "怀旧", "黑白", "晕影", "素描", "油画", "凸起", "水晶球"));
    }

    /** The GPUImage stand-in has no shaders, so every type gives the plain filter. */
    public static GPUImageFilter createFilter(FilterType type) {
        return new GPUImageFilter();
    }

    /** Sets the strength of a filter from a seek bar's 0-100. */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /** The plain filter has no strength to set. */
        public boolean isAdjustable() {
            return false;
        }

        public void setProgress(int progress) {
        }
    }
}
