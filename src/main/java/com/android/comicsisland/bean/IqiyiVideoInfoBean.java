package com.android.comicsisland.bean;

import java.util.List;

/**
 * 爱奇艺视频播放信息
 */
public class IqiyiVideoInfoBean {
    public String commonSwf;
    public String html5PlayUrl;
    public List<PlayControl> playControls;

    /** Whether one platform may play the video. */
    public static class PlayControl {
        public String platformId;
        public String availableStatus;
        public String cooperationAllowed;
    }
}
