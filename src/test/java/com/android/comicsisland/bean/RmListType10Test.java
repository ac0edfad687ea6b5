/*
 * Binds two books to RmListType10's holder, the first with an empty cover URL and the second with
 * a cover, then checks each cover slot's visibility and the second book's name.
 */
package com.android.comicsisland.bean;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import com.android.comicsisland.entitys.RmTypeData;
import com.android.comicsisland.utils.AppInitUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bookshop's row of covers shows each book that has a cover, in its own slot. */
@RunWith(RobolectricTestRunner.class)
public class RmListType10Test {

    @Test
    public void aBookWithACoverIsShownAfterOneWithout() {
        AppInitUtils.init(RuntimeEnvironment.getApplication());
        List<VisitBookModel> books = new ArrayList<VisitBookModel>();
        // Book 101 has no cover, and book 102 has one.
        books.add(book("101", ""));
        books.add(book("102", "http://img.example/img/cover102.png"));
        RmListType10 type = new RmListType10();
        RmListType10.ViewHolder holder = (RmListType10.ViewHolder) type.buildHolder(new FrameLayout(RuntimeEnvironment.getApplication()));

        // The type data pairs a section title with the book list and is bound at position 0.
        type.bindDataToHolder(holder, new RmTypeData("热门连载", books), 0);

        // Slot 1 is hidden for the coverless book, while book 102 stays in slot 2 and shows there
        // rather than moving up to the first slot.
        assertEquals(View.GONE, holder.smailCoverImg1Lay.getVisibility());
        assertEquals(View.VISIBLE, holder.smailCoverImg2Lay.getVisibility());
        assertEquals("星光餐厅", holder.bookName2.getText().toString());
    }

    private static VisitBookModel book(String id, String cover) {
        VisitBookModel book = new VisitBookModel();
        book.bigbook_id = id;
        // The name follows the id, so the assertion can tell which book reached slot 2.
        book.bigbook_name = "101".equals(id) ? "海岛冒险" : "星光餐厅";
        book.coverurl = cover;
        return book;
    }
}
