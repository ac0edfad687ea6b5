/*
 * Breaks a chapter's text into pages of lines and draws one page on a canvas. paginate fills each
 * line greedily with as many characters as the paint's measured width allows, and starts a new
 * page once linesPerPage lines are held. Each page records the text offset where it starts. Text
 * size and line gap feed both paginate and draw, so set them before paginate or the pages will not
 * match what draw shows.
 */
package com.peltario.txtreaderlib.viewer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.peltario.txtreaderlib.book.core.model.BookInfo;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.book.core.page.ReaderPage;
import com.peltario.txtreaderlib.viewer.data.ThemeManager;
import com.peltario.txtreaderlib.viewer.style.ReaderStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a chapter's text out in pages of lines that fit the screen, and draws a page in the style's
 * background and text colour.
 */
public class PageViewer {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int margin;
    private float lineGap;
    private boolean stopped;

    /** The themes a page can be drawn in. */
    public ThemeManager themeManager;
    public ReaderStyle style;

    public PageViewer(int margin) {
        paint.setColor(Color.BLACK);
        this.margin = margin;
    }

    protected void setTextSize(float textSize) {
        paint.setTextSize(textSize);
    }

    protected void setLineGap(float lineGap) {
        this.lineGap = lineGap;
    }

    private float lineHeight() {
        return paint.getFontSpacing() + lineGap;
    }

    public List<ReaderPage> paginate(BookInfo book, ChapterInfo chapter, String text, int width, int height, boolean lastChapter) {
        float lineHeight = lineHeight();
        // n lines take n line heights minus one trailing gap, hence the added lineGap. For
        // example, height 1000, margin 16, gap 8 and line height 48 give (968+8)/48 = 20 lines;
        // never fewer than one.
        int linesPerPage = Math.max(1, (int) ((height - 2 * margin + lineGap) / lineHeight));
        float lineWidth = Math.max(1, width - 2 * margin);
        List<ReaderPage> pages = new ArrayList<ReaderPage>();
        List<String> lines = new ArrayList<String>();
        int pageStart = 0;
        int offset = 0;
        // Limit -1 keeps trailing empty strings, so blank lines and a final newline each become an
        // empty line.
        for (String paragraph : text.split("\n", -1)) {
            int start = 0;
            do {
                // A full page is flushed only before another line is added, so no page is left
                // empty; the new page starts at offset plus the position within the paragraph.
                if (lines.size() == linesPerPage) {
                    pages.add(new ReaderPage(book, chapter, lines, pageStart, false));
                    lines = new ArrayList<String>();
                    pageStart = offset + start;
                }
                int count = paragraph.isEmpty() ? 0 : fitting(paragraph, start, lineWidth);
                lines.add(paragraph.substring(start, start + count));
                start += count;
            } while (start < paragraph.length());
            // The +1 counts the newline that split removed, keeping offsets aligned with the
            // original text.
            offset += paragraph.length() + 1;
        }
        pages.add(new ReaderPage(book, chapter, lines, pageStart, lastChapter));
        return pages;
    }

    /** How many characters from start fit on one line (at least one). */
    private int fitting(String paragraph, int start, float lineWidth) {
        int end = start + 1;
        // The first character is always taken even when it alone is too wide, so every pass of the
        // paragraph loop advances.
        while (end < paragraph.length() && paint.measureText(paragraph, start, end + 1) <= lineWidth) {
            end++;
        }
        return end - start;
    }

    public void draw(Canvas canvas, ReaderPage page) {
        if (stopped) {
            return;
        }
        if (style != null) {
            paint.setColor(style.getConfig().textColor);
        }
        if (style != null && style.getConfig().background != null) {
            style.getConfig().background.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            style.getConfig().background.draw(canvas);
        }
        if (page == null) {
            return;
        }
        // ascent is negative, so this places the first baseline where the tops of the glyphs sit
        // on the margin.
        float y = margin - paint.ascent();
        for (String line : page.getLines()) {
            canvas.drawText(line, margin, y, paint);
            y += lineHeight();
        }
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void release(boolean clear) {
        stopped = true;
    }
}
