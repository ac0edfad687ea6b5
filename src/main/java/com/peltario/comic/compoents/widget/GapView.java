/*
 * Plain View that fills its whole area with one color and can draw a horizontal line along the top
 * edge, the bottom edge, or both. Each line has its own color and thickness, and both share the
 * same left and right insets. Attributes are read once in the constructor. onMeasure clamps the
 * insets to the measured width and the thicknesses to the measured height, and onDraw paints the
 * fill first, then the lines over it.
 */
package com.peltario.comic.compoents.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.peltario.comic.compoents.R;

/**
 * 间隔view
 */
public class GapView extends View {
    //标记实体色
    private int solidColor;
    //标记边界色
    private int topDriverLineColor;
    private int bottomDriverLineColor;
    //标记边界高度
    private int topDriverLineHeight;
    private int bottomDriverLineHeight;
    //标记左间距
    private int driverLineMarginLeft;
    //标记右间距
    private int driverLineMarginRight;

    private Paint solidPaint;
    private Paint driverPaint;

    public GapView(Context context) {
        this(context,null);
    }

    public GapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //    GapView的作用分为三个部分：
    // 1.可设置实体内容的背景色
    // 2.可在实体内容的顶部、底部增加特征色的边界
    // 3.针对边界可设置相对于控件的左、右间距
    public GapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GapView);
        // A color of 0 is fully transparent, so an unset fill or line color shows nothing.
        solidColor = ta.getColor(R.styleable.GapView_solidColor, 0);
        topDriverLineColor = ta.getColor(R.styleable.GapView_topDriverLineColor, 0);
        bottomDriverLineColor = ta.getColor(R.styleable.GapView_bottomDriverLineColor, 0);
        topDriverLineHeight = ta.getDimensionPixelSize(R.styleable.GapView_topDriverLineHeight, 0);
        bottomDriverLineHeight = ta.getDimensionPixelSize(R.styleable.GapView_bottomDriverLineHeight, 0);
        driverLineMarginLeft = ta.getDimensionPixelSize(R.styleable.GapView_driverLineMarginLeft, 0);
        driverLineMarginRight = ta.getDimensionPixelSize(R.styleable.GapView_driverLineMarginRight, 0);
        ta.recycle();
        //背景色
        solidPaint = new Paint();
        solidPaint.setColor(solidColor);
        //设置了顶部或底部交界线时才创建交界线画笔
        if (topDriverLineHeight != 0 || bottomDriverLineHeight != 0) {
            driverPaint = new Paint();
            driverPaint.setColor(topDriverLineColor);
            driverPaint.setStrokeWidth(topDriverLineHeight);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure has already set the size; the spec sizes serve only for clamping. For
        // example, a 20px top line in a 12px-high spec becomes 12.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //限制间距、交界线宽高值
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        driverLineMarginLeft = driverLineMarginLeft <= measuredWidth ? driverLineMarginLeft : measuredWidth;
        driverLineMarginRight = driverLineMarginRight <= measuredWidth ? driverLineMarginRight : measuredWidth;
        topDriverLineHeight = topDriverLineHeight <= measuredHeight ? topDriverLineHeight : measuredHeight;
        bottomDriverLineHeight = bottomDriverLineHeight <= measuredHeight ? bottomDriverLineHeight : measuredHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制背景
        canvas.drawRect(0, 0, getWidth(), getHeight(), solidPaint);
        //绘制上边框
        if (topDriverLineHeight > 0) {
            // Color and width are set again before each line because both lines share one paint.
            driverPaint.setColor(topDriverLineColor);
            driverPaint.setStrokeWidth(topDriverLineHeight);
            // The stroke is centered on y, so a line of height h is drawn at y = h/2 to cover
            // 0 to h. For example, h = 4 covers y 0 to 4.
            canvas.drawLine(0 + driverLineMarginLeft, topDriverLineHeight / 2f, getWidth() - driverLineMarginRight, topDriverLineHeight / 2f, driverPaint);
        }
        //绘制下边框
        if (bottomDriverLineHeight > 0) {
            // For the same reason, the bottom line is drawn at height - h/2 to cover height - h to height.
            float bottomTop = getHeight() - bottomDriverLineHeight / 2f;
            driverPaint.setColor(bottomDriverLineColor);
            driverPaint.setStrokeWidth(bottomDriverLineHeight);
            canvas.drawLine(0 + driverLineMarginLeft, bottomTop, getWidth() - driverLineMarginRight, bottomTop, driverPaint);
        }

    }
}
