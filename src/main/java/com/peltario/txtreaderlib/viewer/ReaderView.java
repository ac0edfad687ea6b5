package com.peltario.txtreaderlib.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.peltario.txtreaderlib.viewer.listener.ReaderFunctionListener;

/**
 * The reader screen: shows the open chapter's page; a tap on the right third turns forward, on
 * the left third back, in the middle asks for the catalogue.
 */
public class ReaderView extends View {

    public ReaderController controller;

    private final PageViewer viewer;
    private ReaderFunctionListener functionListener;
    private boolean autoBuy;

    public ReaderView(Context context, Handler handler, String filePath) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewer = new PageViewer(textSize, margin);
        controller = new ReaderController(this);
        controller.openChapter(filePath, null, 0);
    }

    public PageViewer getKJViewer() {
        return viewer;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    public void setFunctionListener(ReaderFunctionListener functionListener) {
        this.functionListener = functionListener;
    }

    int getPageWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int getPageHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewer.draw(canvas, controller.presenter.getCurrentPage());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            if (x > getPageWidth() * 2 / 3f) {
                controller.nextPage();
            } else if (x < getPageWidth() / 3f) {
                controller.previousPage();
            } else if (functionListener != null) {
                functionListener.onCatalogueRequest();
            }
        }
        return true;
    }
}
