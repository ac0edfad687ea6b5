package com.peltario.txtreaderlib.book;

/**
 * Stand-in: an entry of an EPUB/KOC document's table of contents in the fuller reader engine; this
 * reader opens no such documents.
 */
public class TocEntry {
    public String href;
    public String title;
}
