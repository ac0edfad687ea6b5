/*
 * Draws a translucent mask over the whole view, leaving a clear centred window the size of mRect
 * as the cropping frame. Only mRect's width and height are used, not its position, and setRect
 * must be called before the view first draws because onDraw reads them.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片剪切
 */
public class ClipView extends View {
   /* 边框距离*/
   public static final int BORDERDISTANCE = 0;
   Rect mRect;
   private Paint mPaint;
   private float mRatio = 1;
   
   public ClipView(Context context) {
      this(context, null);
   }

   public ClipView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ClipView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      mPaint = new Paint();
   }
   public void setRatio(float ratio) {
      mRatio = ratio;
   }
   public void setRect(Rect r) {
      mRect = r;
   }
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      int width   = this.getWidth();
      int height  = this.getHeight();
      // 设置背景颜色
      mPaint.setColor(0xaa161819);
      // 绘制矩形
      // 上
      int rectHeight = (height - mRect.height()) / 2;
      int rectWidth = (width - mRect.width()) / 2;
      // The top and bottom bars span the full width while the side bars cover only the window's
      // rows, so no area is painted twice and the translucent colour stays even.
      canvas.drawRect(0, 0,  width, rectHeight,  mPaint);
      // 下
      canvas.drawRect(0, mRect.height()+rectHeight, width, rectHeight+rectHeight+mRect.height(), mPaint);
      // 左
      canvas.drawRect(0, rectHeight, rectWidth, rectHeight+mRect.height(), mPaint);
      // 右
      canvas.drawRect(rectWidth+mRect.width(), rectHeight, rectWidth+rectWidth+mRect.width(), rectHeight+mRect.height(),     mPaint); 
     
   }
}
