/*
 * Builds the reader screen as a frame that holds the page, a hidden button menu and, once
 * requested, two settings panels. The constructor creates the ReaderController and lays the menu
 * buttons out four per row. It then asks the controller to open the given file at the bookmark the
 * local service last kept for it. onDraw hands the canvas and the presenter's current page to the
 * controller, and touch releases go to tap. Menu choices open a panel, flip day and night, or pass
 * on to the ReaderFunctionListener when one is set.
 */
package com.peltario.txtreaderlib.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.comicsisland.story.GlobalStoryApi;
import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.viewer.listener.ReaderFunctionListener;
import com.peltario.txtreaderlib.widget.KReaderSetShowMethodView;
import com.peltario.txtreaderlib.widget.KReaderSetThemeView;

/**
 * The reader screen: shows the open chapter's page (on opening, the one its kept bookmark is on);
 * a tap on the right third turns forward, on the left third back, in the middle opens the menu
 * (catalogue, settings, page mode, day/night, download, share, feedback, exit); while the menu or
 * a settings panel is open a tap closes it.
 */
public class ReaderView extends FrameLayout implements View.OnClickListener {

    /**
     * Each entry pairs a button id with its label resource; entry order sets button order, four
     * per row, so eight entries make two rows.
     */
    private static final int[][] MENU = {
            {R.id.reader_menu_catalogue, R.string.novel_catalogue},
            {R.id.reader_menu_setup, R.string.reader_menu_setup},
            {R.id.reader_menu_show_method, R.string.reader_menu_show_method},
            {R.id.reader_menu_day_night, R.string.reader_menu_day_night},
            {R.id.reader_menu_download, R.string.reader_menu_download},
            {R.id.reader_menu_share, R.string.reader_menu_share},
            {R.id.reader_menu_feedback, R.string.novel_feedback},
            {R.id.reader_menu_exit, R.string.exit},
    };

    public ReaderController controller;

    private ReaderFunctionListener functionListener;
    private final LinearLayout menu;
    private KReaderSetThemeView themeView;
    private KReaderSetShowMethodView showMethodView;
    /** Set while the settings panel's auto-buy box is set on opening or by the app: no switch to report. */
    private boolean syncingAutoBuy;

    public ReaderView(Context context, Handler handler, String filePath) {
        super(context);
        // A FrameLayout skips onDraw by default, so without this the page would never be drawn.
        setWillNotDraw(false);
        controller = new ReaderController(this);
        menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xEE333333);
        LinearLayout row = null;
        for (int i = 0; i < MENU.length; i++) {
            // New rows start at indices 0, 4 and so on, so row is already set before the first
            // button is added.
            if (i % 4 == 0) {
                row = new LinearLayout(context);
                menu.addView(row);
            }
            Button button = new Button(context);
            button.setId(MENU[i][0]);
            button.setText(MENU[i][1]);
            button.setOnClickListener(this);
            // Zero width with weight 1 splits each row's width evenly among its buttons.
            row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // When the chapter is found, openChapter reads its text on a background thread, so the
        // first page is drawn after the constructor returns.
        controller.openChapter(filePath, GlobalStoryApi.instance().getLocalService().loadFileLastBookmark(filePath), 0);
    }

    public PageViewer getKJViewer() {
        return controller;
    }

    /** Sets the settings panel's auto-buy box (the app takes a switch back this way). */
    public void setAutoBuy(boolean autoBuy) {
        if (themeView != null) {
            // The flag is raised only around this call, so autoBuySwitched ignores a change caused
            // here but still reports later changes made by the user.
            syncingAutoBuy = true;
            themeView.setAutoBuy(autoBuy);
            syncingAutoBuy = false;
        }
    }

    /** The settings panel's auto-buy box changed: tells the app. */
    void autoBuySwitched() {
        // Reports nothing while syncing, before the panel exists, or when no listener is set.
        if (!syncingAutoBuy && themeView != null && functionListener != null) {
            functionListener.onAutoBuyChanged(themeView.isAutoBuy());
        }
    }

    public void setFunctionListener(ReaderFunctionListener functionListener) {
        this.functionListener = functionListener;
    }

    void setNightMode(boolean nightMode) {
        controller.setNightMode(nightMode);
        if (functionListener != null) {
            functionListener.onDayNightChanged(nightMode);
        }
    }

    int getPageWidth() {
        // Before layout the view's size is zero, so the screen's width stands in and pages may be
        // laid out to the screen rather than the view.
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int getPageHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        controller.draw(canvas, controller.presenter.getCurrentPage());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release acts, but returning true for every event keeps the gesture claimed at
        // the down event so that the up arrives here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tap(event.getX());
        }
        return true;
    }

    /** A tap released at x. */
    void tap(float x) {
        // While the menu is shown any tap only closes menus. Otherwise, on a 900-pixel width, x
        // above 600 turns forward, below 300 turns back, and in between opens the menu.
        if (controller.isMenuShown()) {
            hideMenus();
        } else if (x > getPageWidth() * 2 / 3f) {
            controller.nextPage();
        } else if (x < getPageWidth() / 3f) {
            controller.previousPage();
        } else {
            showMenu();
        }
    }

    void showMenu() {
        menu.setVisibility(VISIBLE);
        controller.setMenuShowing(true);
    }

    void hideMenus() {
        // Each panel is hidden only if it was created and is showing, so one call closes whatever
        // is open.
        if (themeView != null && themeView.getShowStatus()) {
            themeView.hide(R.anim.translate_top_to_bottom);
        }
        if (showMethodView != null && showMethodView.getShowStatus()) {
            showMethodView.hideWithAnimation(R.anim.translate_top_to_bottom);
        }
        menu.setVisibility(GONE);
        controller.setMenuShowing(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reader_menu_setup) {
            menu.setVisibility(GONE);
            if (themeView == null) {
                themeView = new KReaderSetThemeView(getContext());
                themeView.setClickable(true);
                addView(themeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                themeView.setKJViewer(controller);
            }
            // Showing the panel sets its auto-buy box, which would otherwise be reported to the
            // app as a user switch.
            syncingAutoBuy = true;
            themeView.show(R.anim.translate_bottom_to_top);
            syncingAutoBuy = false;
            if (functionListener != null) {
                functionListener.onSetupRequest();
            }
        } else if (id == R.id.reader_menu_show_method) {
            menu.setVisibility(GONE);
            if (showMethodView == null) {
                showMethodView = new KReaderSetShowMethodView(getContext(), controller);
                showMethodView.setClickable(true);
                addView(showMethodView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
            showMethodView.showWithAnimation(R.anim.translate_bottom_to_top);
        } else if (id == R.id.reader_menu_day_night) {
            // setNightMode also tells the listener the new mode.
            setNightMode(!controller.isNightMode());
        } else {
            // The remaining choices close all menus first, even when no listener is there to act
            // on them.
            hideMenus();
            if (functionListener == null) {
                return;
            }
            if (id == R.id.reader_menu_catalogue) {
                functionListener.onCatalogueRequest();
            } else if (id == R.id.reader_menu_download) {
                functionListener.onDownloadRequest();
            } else if (id == R.id.reader_menu_share) {
                functionListener.onShareRequest();
            } else if (id == R.id.reader_menu_feedback) {
                functionListener.onFeedbackRequest();
            } else if (id == R.id.reader_menu_exit) {
                functionListener.onExitRequest();
            }
        }
    }
}
