package com.peltario.txtreaderlib.viewer.loader;

/**
 * Stand-in: the fuller reader engine's loader of book store chapters (source type 3); this reader
 * loads them in ReaderController.openChapter.
 */
public class BookStoreLoader {
}
