package com.android.comicsisland.bean;

/**
 * Base of the beans a server answer is parsed into.
 */
public class ReslutMessage {
}
