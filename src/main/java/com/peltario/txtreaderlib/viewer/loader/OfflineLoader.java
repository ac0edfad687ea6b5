package com.peltario.txtreaderlib.viewer.loader;

/**
 * Stand-in: the fuller reader engine's loader of files on the device (source type 1); this reader
 * opens book store chapters only (ReaderController.openChapter).
 */
public class OfflineLoader {
}
