package com.peltario.advert;

/**
 * What happened to an advert, as reported to the advert server.
 */
public enum AdEvent {
    SHOW, CLICK
}
