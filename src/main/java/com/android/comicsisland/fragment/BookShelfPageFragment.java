package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.comicsisland.activity.BookShelfActivity2;
import com.android.comicsisland.bookshelf.BookShelfPresenter;

/**
 * A page of the bookrack (BookShelfActivity2): lists what the bookrack holds, reloads it when shown
 * again, and is the bookrack's presenter while it is the page on screen, so that the bookrack's
 * syncing reloads it. The DIY and my-discussions screens use the same page classes; there they stay
 * empty pages.
 */
public abstract class BookShelfPageFragment extends Fragment implements BookShelfPresenter, AdapterView.OnItemClickListener {

    protected AbsListView listView;

    /** The page's list, with its adapter. */
    protected abstract AbsListView createListView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = createListView();
        listView.setOnItemClickListener(this);
        return listView;
    }

    /** The bookrack this page is on, or null under another screen. */
    protected BookShelfActivity2 bookShelf() {
        return getActivity() instanceof BookShelfActivity2 ? (BookShelfActivity2) getActivity() : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (bookShelf() != null && getUserVisibleHint()) {
            bookShelf().setPresenter(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && bookShelf() != null) {
            bookShelf().setPresenter(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bookShelf() != null) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bookShelf() != null && bookShelf().presenter == this) {
            bookShelf().clearPresenter();
        }
    }
}
