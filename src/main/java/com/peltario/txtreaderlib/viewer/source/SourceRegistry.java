package com.peltario.txtreaderlib.viewer.source;

import java.util.HashMap;
import java.util.Map;

/**
 * The loader of each source type (1: a file on the device, 3: the book store).
 */
public class SourceRegistry {

    private static final Map<Integer, Object> LOADERS = new HashMap<Integer, Object>();

    public static synchronized void register(int type, Object loader) {
        LOADERS.put(type, loader);
    }

    public static synchronized void unregister(int type) {
        LOADERS.remove(type);
    }
}
