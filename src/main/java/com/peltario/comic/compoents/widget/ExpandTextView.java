/*
 * Custom View that lays out a plain string with StaticLayout, draws it line by line, and can
 * collapse it to a set number of lines with an ellipsis and toggle icon, animating its height on
 * click. updateText stores the string and marks the layout stale. The next onMeasure with positive
 * content width calls buildLayout, which splits the text into TextLine records, computes both
 * heights, then animates viewHeight up from 0. The animator calls setViewHeight by property name,
 * each call requests layout, and onMeasure applies that height while onDraw paints visibleLines
 * lines.
 */
package com.peltario.comic.compoents.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.peltario.comic.compoents.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开折叠的文章TextView
 */
@NBSInstrumented
public class ExpandTextView extends View implements View.OnClickListener{

    private List<TextLine> lines = new ArrayList<>();//布局中所有的行
    private StaticLayout layout;//内部布局
    private String text;//原始文本
    private TextPaint paint;
    private String truncatedText;//折叠时，最后一行缩减后的文本
    private String ellipsis = "...";//省略号
    private float ellipsisX;//折叠时省略号的开始绘制的X座标
    private float ellipsisWidth;//省略号的宽度
    private int expandedHeight;//展开时的高度
    private int collapsedHeight;//收起时的高度
    /**
     * Reset in buildLayout to the configured limit clamped to the real line count, so maxLines
     * equal to the line count means nothing is hidden.
     */
    private int maxLines;//折叠时显示的最大行数
    private int configuredMaxLines;//属性中设定的最大行数，-1表示不限制
    private int viewHeight;//当前控件的高度
    /**
     * Holds either maxLines (collapsed) or lines.size() (expanded). onClick and onDraw compare it
     * only against these two values.
     */
    private int visibleLines;//标记当前显示的行数
    private boolean ellipsized = false;//标记最后一行是否需要显示省略号,true表示需要
    private boolean hasToggle = false;//标记是否有展开折叠功能，true表示有
    private boolean needsMeasure = true;//标记是否需要重新创建布局
    //属性集
    private int animDuration;//动画时间
    private int textSize;//文字大小
    private int textColor;//文字颜色
    private int drawableWidth;//图标宽度
    private int drawableHeight;//图标高度
    private Drawable expandDrawable;//展开图标
    private Drawable shrinkDrawable;//折叠图标

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //    ExpandTextView有三个效果：
    // 1.折叠时内容以省略号形式结尾
    // 2.可显示设定的内容最大行数
    // 3.支持收起展开操作，并有伸缩动画
    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化ExpandTextView
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandTextView);
        maxLines = a.getInt(com.peltario.comic.compoents.R.styleable.ExpandTextView_maxLines, -1);//默认为-1，即不限制行数
        configuredMaxLines = maxLines;
        animDuration = a.getInt(com.peltario.comic.compoents.R.styleable.ExpandTextView_animDuration, 300);//默认动画时间为300ms
        textSize = a.getDimensionPixelSize(com.peltario.comic.compoents.R.styleable.ExpandTextView_textSize, 14);//默认文字大小为14px
        textColor = a.getColor(com.peltario.comic.compoents.R.styleable.ExpandTextView_textColor, Color.BLACK);
        drawableWidth = a.getDimensionPixelSize(com.peltario.comic.compoents.R.styleable.ExpandTextView_drawableWidth, 14);//默认图片宽度为14px
        drawableHeight = a.getDimensionPixelSize(com.peltario.comic.compoents.R.styleable.ExpandTextView_drawableHeight, 14);//默认图片高度为14px
        expandDrawable = a.getDrawable(R.styleable.ExpandTextView_expandDrawable);
        shrinkDrawable = a.getDrawable(R.styleable.ExpandTextView_shrinkDrawable);
        a.recycle();
        //初始化paint
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = context.getResources().getDisplayMetrics().density;
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取到控件的宽度，计算出内容所能占有的宽度
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int paintWidth = width - getPaddingLeft() - getPaddingRight();
        boolean canPaint = paintWidth > 0;
        // The layout is rebuilt once per updateText. Otherwise the height is forced to viewHeight,
        // which the animator changes step by step. On the build path the size from super.onMeasure
        // stands until the animator's first setViewHeight asks for another pass.
        if (canPaint && needsMeasure && !TextUtils.isEmpty(text)) {
            needsMeasure = false;
            buildLayout(text, width);
            // Starting at 0 makes the view grow in from nothing after each text change.
            animateHeight(0, viewHeight);
        } else {
            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * 更新设置文字
     *
     * @param text 要显示的文字
     */
    public void updateText(String text) {
        // Null or empty text is ignored, so whatever was shown stays.
        if (!TextUtils.isEmpty(text)) {
            this.text = text;
            needsMeasure = true;
            requestLayout();
        }
    }

    /**
     * 创建布局
     *
     * @param text     用于写入的文字
     * @param totalwidth 用于写入的宽度
     */
    private synchronized void buildLayout(String text, int totalwidth) {
        collapsedHeight = 0;
        expandedHeight = 0;
        // totalwidth is the full view width. Padding is taken off here for line breaking and again
        // below for the truncation budget.
        layout = new StaticLayout(text, paint, totalwidth - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        int lineCount = layout.getLineCount();
        // Example: a limit of 3 with 5 lines gives 3. A limit of 3 with 2 lines, or a limit of -1,
        // gives 2.
        maxLines = configuredMaxLines != -1 && configuredMaxLines <= lineCount ? configuredMaxLines : lineCount;
        List<TextLine> textLines = new ArrayList<>();
        int totalHeight = 0;
        for (int i = 0; i < lineCount; i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            TextLine textLine = new TextLine();
            textLine.setStart(start);
            // The end is stored inclusive, while the substring below uses the exclusive end, so
            // the line text keeps any trailing space or newline.
            textLine.setEnd(end - 1);
            textLine.setText(text.substring(start, end));
            textLine.setTop(layout.getLineTop(i));
            textLine.setBottom(layout.getLineBottom(i));
            // Top padding is added here so onDraw can use the baseline as is.
            textLine.setBaseline(layout.getLineBaseline(i) + getPaddingTop());
            textLine.setWidth(layout.getLineWidth(i));
            textLine.setHeight(textLine.getBottom() - textLine.getTop());
            textLines.add(textLine);

            //依次计算出展开时和收缩时的高度
            if (i < maxLines) {
                collapsedHeight += textLine.getHeight();
            }
            totalHeight += textLine.getHeight();
        }
        collapsedHeight += getPaddingTop() + getPaddingBottom();
        // expandedHeight gets only padding at this point; the line total and the icon height are
        // added after truncation.
        expandedHeight += getPaddingTop() + getPaddingBottom();

        //获取省略号的宽度
        ellipsisWidth = paint.measureText(ellipsis);

        //计算最后一行是否呀折叠显示
        if (maxLines < lineCount) {
            //折叠时，最后一行需要另做处理
            hasToggle = expandDrawable != null && shrinkDrawable != null;
            // The room left right of the last visible line must hold the ellipsis, plus the icon
            // width when a toggle is shown.
            float endMargin = textLines.get(maxLines - 1).getWidth();
            float paintTotalWidth = totalwidth - getPaddingLeft() - getPaddingRight();
            float more = ellipsisWidth + (hasToggle ? drawableWidth : 0);
            String lastLineText = textLines.get(maxLines - 1).getText();
            if (paintTotalWidth - endMargin < more) {
                //显示不下时，截取可显示的内容
                ellipsized = true;
                // Drops one character at a time from the end and keeps the longest prefix that
                // leaves room, placing the ellipsis right after it.
                for (int i = lastLineText.length() - 1; i > 0; i--) {
                    String s1 = lastLineText.substring(0, i);
                    float v = paint.measureText(s1);
                    if (paintTotalWidth - v >= more) {
                        ellipsisX = (v + getPaddingLeft());
                        truncatedText = s1;
                        break;
                    }
                }
            } else {
                //最后一行显示得完，就不用截取了
                truncatedText = lastLineText;
                ellipsized = false;
            }
        } else {
            hasToggle = false;
            ellipsized = false;
        }
        // The icon height counts only with a toggle, which needs both drawables and hidden lines.
        expandedHeight += (expandDrawable != null && hasToggle ? drawableHeight : 0) + totalHeight;
        viewHeight = maxLines == lineCount ? expandedHeight : collapsedHeight;
        visibleLines = maxLines;
        lines = textLines;
        //展开时的高度高于收缩时的高度时，设置为可点击的
        if (viewHeight < expandedHeight) {
            setClickable(true);
            setOnClickListener(this);
        } else {
            setClickable(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(lines.size() == 0){
            return;
        }
        // Every visible line before the last is drawn whole. How the last one is drawn depends on
        // the state.
        for (int i = 0; i < visibleLines; i++) {
            TextLine line = lines.get(i);
            if (i < visibleLines - 1) {
                canvas.drawText(line.getText(), getPaddingLeft(), line.getBaseline(), paint);
            } else {
                // Collapsed with hidden lines: draws the cut text, the ellipsis if the text was
                // cut, and the shrink icon in the bottom-right corner inside the padding.
                if (visibleLines == maxLines && maxLines < lines.size()) {//折叠
                    //绘制省略号
                    if (ellipsized) {
                        canvas.drawText(ellipsis, ellipsisX, line.getBaseline(), paint);
                    }
                    //绘制最后一行
                    canvas.drawText(truncatedText, getPaddingLeft(), line.getBaseline(), paint);
                    if (hasToggle) {
                        int w = getWidth() - drawableWidth - getPaddingRight();
                        int h = getHeight() - drawableHeight - getPaddingBottom();
                        Bitmap bitmap = createScaledBitmap(shrinkDrawable, drawableWidth, drawableHeight);
                        canvas.drawBitmap(bitmap, w, h, null);
                    }
                } else {
                    // Expanded, or nothing hidden: when maxLines equals the line count,
                    // visibleLines equals both values, so this branch draws the full last line.
                    if (visibleLines == lines.size()) {//展开
                        //绘制最后一行
                        canvas.drawText(line.getText(), getPaddingLeft(), line.getBaseline(), paint);
                        if (hasToggle) {
                            int w = getWidth() - drawableWidth - getPaddingRight();
                            int h = getHeight() - drawableHeight - getPaddingBottom();
                            Bitmap bitmap = createScaledBitmap(expandDrawable, drawableWidth, drawableHeight);
                            canvas.drawBitmap(bitmap, w, h, null);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Nothing is hidden, so there is nothing to toggle.
        if (maxLines == lines.size()) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        // visibleLines changes before the animation starts, so the new line count draws while the
        // height animates.
        if (visibleLines == maxLines) {
            visibleLines = lines.size();
            animateHeight(collapsedHeight, expandedHeight);
        } else {
            if (visibleLines == lines.size()) {
                visibleLines = maxLines;
                animateHeight(expandedHeight, collapsedHeight);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 高度动画
     */
    private void animateHeight(int startH, int endH) {
        // ObjectAnimator finds getViewHeight/setViewHeight by this name. Renaming either accessor
        // breaks the animation.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "viewHeight", startH, endH);
        objectAnimator.setDuration(animDuration);
        objectAnimator.start();
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
        // requestLayout lets onMeasure apply the new height through its non-build branch.
        requestLayout();
    }

    public String getText() {
        return text;
    }

    /**
     * Unlike updateText, this neither marks the layout stale nor requests layout, so the text is
     * used only if a rebuild is already pending.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 将drawable转换成指定尺寸的bitmap
     */
    public static Bitmap createScaledBitmap(Drawable drawable, int newWidth, int newHeight ){
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
        return  newbmp;
    }

    /**
     * Drawble转换bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Uses ARGB_8888 when the drawable has any transparency and the smaller RGB_565 when it is
        // opaque.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
