package com.android.comicsisland.bean.story;

import java.util.List;

/**
 * A novel search answer: exact (title) matches and fuzzy matches.
 */
public class SearchStoryResultBean {

    public DataBean data;

    public static class DataBean {
        public List<ExactBean> exact;
        public List<BlurBean> blur;

        public static class ExactBean {
            public int bid;
            public String bn;
            public String au;
            public String fm;
            public String sm;
            /** How many exact matches the answer held. */
            public int dataSize;
        }

        public static class BlurBean {
            public int bid;
            public String bn;
            public String au;
            public String fm;
            public String sm;
        }
    }
}
