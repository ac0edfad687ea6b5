package com.android.comicsisland.utils;

/**
 * Scripts run in a video page once it has loaded (as javascript: URLs).
 */
public class WebScripts {

    /** Fits the page's players to the screen width. */
    public static String buildInjectScript(String url) {
        return "javascript:(function(){var v=document.getElementsByTagName('video');"
                + "for(var i=0;i<v.length;i++){v[i].style.width='100%';v[i].style.height='auto';}})()";
    }

    /** Starts the first player of an iqiyi page. */
    public static String buildIqiyiScript(String url) {
        return "javascript:(function(){var v=document.getElementsByTagName('video');"
                + "if(v.length>0){v[0].play();}})()";
    }
}
