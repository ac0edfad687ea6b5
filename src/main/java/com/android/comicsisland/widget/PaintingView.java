/*
 * A drawing overlay for an ImageView keeps a transparent ARGB layer the size of that view. Touch
 * gestures can draw pen lines on the layer, erase parts of it, or stamp a rotated brush image
 * tinted by the picture's color under the finger, and the layer can be flattened over a snapshot
 * of the picture. setImageView must run before drawing, because it creates the layer, binds
 * totalCanvas to it and takes the snapshot. onTouchEvent turns gestures into lines, an erase path
 * or brush positions according to mode. onDraw shows the layer and then writes the stored brush
 * stamps and the path into it.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.comicsisland.activity.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PaintingView extends View {
	private ImageView imgView;
	private Bitmap mBgImage;
	private static int MIN_DISTANCE = 15;// 笔刷之间的最小间距
	/**
	 * Last point added to the erase path; touch_move measures movement from here and uses it as
	 * the curve's control point.
	 */
	private float mX, mY;
	private Path path;
	float startPosX, startPosY;// 按下时的坐标
	/**
	 * Brush image rotated for the latest stamp; drawBrush replaces it for every stamp it draws.
	 */
	Bitmap tmpBitmap;
	private Bitmap bitmap_temp;// 绘制层的bitmap
	Canvas drawCanvas;
	private Paint mDrawPaint;
	private Bitmap mBitmapBrush;// 笔刷
	/**
	 * Holds the brush width in x and the height in y, so half of each centres a stamp on the touch
	 * point.
	 */
	private Vector2 mBitmapBrushDimensions;// 笔刷尺寸
	public enum ModeEnum {
		NONE, PAINT, ERASE, BRUSH;
	};
	/**
	 * Starts as NONE, in which touches are consumed but nothing is drawn.
	 */
	private ModeEnum mode=ModeEnum.NONE;
	private float mBrushRatio = 1.0f;
	/**
	 * Filled only in BRUSH mode during one gesture, and emptied on finger up or on a mode change.
	 */
	private List<Vector2> mPositions = new ArrayList<Vector2>(100);//每个笔刷的位置

	public PaintingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBitmapBrush = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.brush);
		mBitmapBrushDimensions = new Vector2(mBitmapBrush.getWidth(), mBitmapBrush.getHeight(), 0, 0);
		setBackgroundColor(Color.TRANSPARENT);
		// eraseInit runs before any touch so that path and totalCanvas exist; totalCanvas has no
		// bitmap until setImageView binds one.
		eraseInit();
		initDrawPaint();
	}
	public PaintingView(Context context) {
        super(context);
        mBitmapBrush = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.brush);
		mBitmapBrushDimensions = new Vector2(mBitmapBrush.getWidth(), mBitmapBrush.getHeight(), 0, 0);
        setBackgroundColor(Color.TRANSPARENT);
		eraseInit();
		initDrawPaint();
    }
	//设置模式，擦除，钢笔
	public void setMode(ModeEnum selectMode) {
		mode = selectMode;
		path.reset();
		mPositions.clear();
	}
	public ModeEnum getMode(){
		return mode;
	}
	//设置画笔宽度
	public void setWidth(int width){
		// Only the current mode's setting changes, so call setMode before setWidth; in NONE the
		// width is ignored.
		switch(mode){
		case PAINT:
			mDrawPaint.setStrokeWidth(width);
			break;
		case ERASE:
			erasePaint.setStrokeWidth(width);
			break;
		case BRUSH:
			// For example, a width of 10 gives a ratio of 1 + 10 * 0.1 = 2.0.
			mBrushRatio =1+(width*0.1f);
			break;
		}
	}
	//设置画笔颜色,仅钢笔
	public void setLineColor(int tmpColor){
		// Only mDrawPaint changes, so the color affects PAINT lines but not erasing or brush
		// stamps.
		mDrawPaint.setColor(tmpColor);
	}
	private void initDrawPaint(){
		mDrawPaint = new Paint();//设置画笔属性
		mDrawPaint.setAntiAlias(true);
		mDrawPaint.setStyle(Paint.Style.STROKE);
		mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
		mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	/**
	 * Angle of the last stamp applied to matrix; the matrix is never reset and is rotated only by
	 * the difference, so it always holds the latest stamp's absolute angle.
	 */
	int prevAngle = 0;
	Matrix matrix = new Matrix();
	/**
	 * Draws into the layer bitmap once setImageView binds it.
	 */
	Canvas totalCanvas;
	/**
	 * Every stored position is drawn into the layer on each call, rotated to its angle and tinted
	 * by its filter; for example, angles 0, 30, 20 post rotations of 0, +30 and -10 degrees.
	 */
	private void drawBrush() {
		for (Vector2 position : mPositions) {
			int ang = position.angle - prevAngle;
			prevAngle = position.angle;
			matrix.postRotate(ang);
			tmpBitmap = Bitmap.createBitmap(mBitmapBrush, 0, 0, mBitmapBrush.getWidth(), mBitmapBrush.getHeight(),
					matrix, true);
			// The filter multiplies the brush's RGB by the sampled picture color, so white brush
			// pixels take exactly that color.
			brushPaint.setColorFilter(position.color);
			totalCanvas.drawBitmap(tmpBitmap, position.x, position.y, brushPaint);
		}
	}
	private Paint erasePaint,brushPaint;
	//画笔初始化
	private void eraseInit(){
		brushPaint = new Paint();
		// With DST_IN the layer keeps its pixels scaled by the stroke's alpha, and because this
		// paint's alpha is 0, every pixel under the stroke becomes transparent.
		erasePaint = new Paint();
        erasePaint.setAlpha(0); ////设置画笔透明度,橡皮擦做的主要属性设置完成了。
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));//设置图形重叠时的处理方式
        erasePaint.setAntiAlias(true);//抗锯齿
        erasePaint.setDither(true);//防抖动
        erasePaint.setStyle(Paint.Style.STROKE);//设置画笔类型 
        erasePaint.setStrokeJoin(Paint.Join.ROUND);//设置画笔转弯处的连接风格 
        erasePaint.setStrokeCap(Paint.Cap.ROUND);//设置笔触端点的样式 
        // Default eraser width; setWidth in ERASE mode replaces it.
        erasePaint.setStrokeWidth(40);//宽度
        path = new Path();
        totalCanvas = new Canvas();
	}
	// getDrawingCache取得View的缓存图像
	public void setImageView(ImageView img) {
		// Call this only after the ImageView is laid out. Its width and height size the layer, and
		// its drawing is captured once, here.
		imgView = img;
		eraseInit();
		// A fresh mDrawPaint drops any color or width set before, so set them after this call.
		initDrawPaint();
		imgView.setDrawingCacheEnabled(true);//启用绘图缓存。就不用每次都使用代码的方式
		imgView.buildDrawingCache();
		// The copy outlives the cache destroyed next; brush colors are sampled from it, and
		// combineImgWithMask draws it beneath the layer.
		mBgImage = Bitmap.createBitmap(imgView.getDrawingCache());
		//销毁绘图缓存。
		imgView.destroyDrawingCache();
		// Any earlier layer is recycled, so marks drawn before are discarded.
		if (bitmap_temp != null) {
			bitmap_temp.recycle();
			bitmap_temp = null;
		}
		// The new layer is fully transparent and is sized to the ImageView, not to this view.
		bitmap_temp = Bitmap.createBitmap(imgView.getWidth(), imgView.getHeight(), Bitmap.Config.ARGB_8888);
		totalCanvas.setBitmap(bitmap_temp);
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before setImageView there is no layer to show.
		if (bitmap_temp != null) {
			canvas.drawBitmap(bitmap_temp, 0, 0, null);
		}
		// Brush stamps and the path are written into the layer after the layer has been drawn to
		// the screen, so they appear on the next draw, which each move event requests through
		// invalidate.
		drawBrush();
		if(path != null){
			 //橡皮擦
			if(mode==ModeEnum.ERASE){
				totalCanvas.drawPath(path, erasePaint);
		    //钢笔画画        
			}else if(mode==ModeEnum.PAINT){
				totalCanvas.drawPath(path, mDrawPaint);
			}
	    }
	}
	/**
	 * Returns the direction from AOrigin to APoint in whole degrees, shifted by -90. acos gives
	 * 0..180 and the sign of the y offset picks the half-plane: (0,0)->(10,0) gives rtn 0 and
	 * result -90; (0,0)->(0,10) gives 90 and 0; (0,0)->(0,-10) gives -90 and -180.
	 */
	private int PointToAngle(Point AOrigin, Point APoint, double AEccentricity) {
		float rtn, xNew, yNew, xOrig, yOrig;
		yOrig = AOrigin.y;
		xOrig = AOrigin.x;
		xNew = APoint.x - xOrig;
		yNew = APoint.y - yOrig;
		// Identical points would have a length of zero in the division, so they return 0.
		if ((xNew == 0) && (yNew == 0))
			return 0;
		double rad = Math.acos(xNew / Math.sqrt(Math.pow(xNew, 2) + Math.pow(yNew, 2)));
		// 180 / (π / rad) equals rad in degrees, truncated toward zero.
		rtn = (int) (180 / (Math.PI / rad));
		if (yNew < 0)
			rtn = -rtn;
		else if ((yNew == 0) && (xNew < 0))
			rtn = 180;
		rtn -= 90;
		return (int) rtn;
	}
	//参数的x,y是event中得到的坐标
	public void touch_down(float x, float y) {
		// Starts a new subpath at the touch point and makes that point the reference for
		// touch_move.
		path.moveTo(x, y);
		mX = x;
		mY = y;
    }
	public void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moves under 4 px on both axes are skipped and mX, mY stay put, so small steps add up.
        // For example, going from (0,0) to (10,2) adds a curve with control point (0,0) that ends
        // at (5,1).
        if (dx >= 4 || dy >= 4) {
            //控制点是mX，mY，结束点是两点的中点
            path.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY =y;
        }
    }
    public void touch_up(float x,float y) {
		// Ends the stroke with a straight segment to the lift point.
		path.lineTo(x, y);
	}
	/**
	 * Returns the pixel's ARGB value unchanged; x and y must be inside bm, since getPixel throws
	 * otherwise, and calculatePositionInBmp ensures this.
	 */
	private int getColorinImg(Bitmap bm, int x, int y) {
		int color = bm.getPixel(x, y);
		int a = Color.alpha(color);
		int r = Color.red(color);
		int b = Color.blue(color);
		int g = Color.green(color);
		return Color.argb(a, r, g, b);
	}
	@SuppressWarnings("unused")
	private static Bitmap decodeSampledBitmapFromFile(String filepath, int reqWidth, int reqHeight) {
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeFile(filepath, options);
		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		return NBSBitmapFactoryInstrumentation.decodeFile(filepath, options);
	}
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Images no larger than the request keep 1. For example, 1000 wide by 2000 high for
		// 500x500 gives heightRatio 4 and widthRatio 2; width is not greater, so 2 is used.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 按图片较短的一边的比率作为inSampleSize的值
			inSampleSize = width > height ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	/**
	 * Measures from the last stamped point, then moves startPosX/Y to the new point, truncated to
	 * int, so the next spacing check and angle start from here.
	 */
	private int getAngle(float toX, float toY) {
		Point from = new Point(); // with the X and Y members
		from.x = (int) startPosX;
		from.y = (int) startPosY;
		Point to = new Point();
		to.x = (int) toX;
		to.y = (int) toY;
		startPosX = to.x;
		startPosY = to.y;
		return PointToAngle(from, to, 1);
	}
	/**
	 * Returns null until setImageView has run. Otherwise it draws the snapshot scaled to the
	 * layer's size and then the layer over it with normal source-over blending, into a new bitmap
	 * the caller owns; transparent layer areas show the picture.
	 */
	public Bitmap combineImgWithMask() {
		if (mBgImage != null && bitmap_temp != null) {
			Paint paint = new Paint();
			Bitmap bm = Bitmap.createBitmap(bitmap_temp.getWidth(), bitmap_temp.getHeight(), Bitmap.Config.ARGB_8888);
			bm.eraseColor(Color.TRANSPARENT);
			
			Canvas mCanvas = new Canvas(bm);
			int tmpId = mCanvas.saveLayer(0, 0, bitmap_temp.getWidth(), bitmap_temp.getHeight(), null, Canvas.ALL_SAVE_FLAG);
			paint.setXfermode(null);
			mCanvas.drawBitmap(mBgImage, new Rect(0, 0, mBgImage.getWidth(), mBgImage.getHeight()), new RectF(0, 0, bitmap_temp.getWidth(), bitmap_temp.getHeight()), null);
			mCanvas.drawBitmap(bitmap_temp, new Rect(0, 0, bitmap_temp.getWidth(), bitmap_temp.getHeight()), new RectF(0, 0, bitmap_temp.getWidth(),
					bitmap_temp.getHeight()), paint);
			paint.setXfermode(null);
			mCanvas.restoreToCount(tmpId);
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			return bm;
		}
		return null;
	}
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
		float y = event.getY();
        // Each mode sets up its own gesture state; NONE ignores touches but still consumes them.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            	if(mode==ModeEnum.ERASE) touch_down(x,y);
				else if(mode==ModeEnum.BRUSH){
					// The down point is the reference for the spacing check and the angle of the
					// next stamp.
					startPosX = x;
					startPosY = y;
					// BRUSH needs setImageView to have run first, for mBgImage.
					Point positionZlobal = calculatePositionInBmp(event);
					int color = getColorinImg(mBgImage, positionZlobal.x, positionZlobal.y);
					// The first stamp has angle 0 and is centred on the finger by subtracting half
					// the brush size; for example, a 40x40 brush touched at (100,100) is drawn
					// from (80,80).
					mPositions.add(new Vector2(x - mBitmapBrushDimensions.x / 2,
							y - mBitmapBrushDimensions.y / 2, color, 0));
					//refresh
					invalidate();
				}else if(mode==ModeEnum.PAINT){
					// PAINT draws straight segments directly into the layer, each from the
					// previous point to the new one.
					downx=x;
					downy=y;
				}
                break;
            case MotionEvent.ACTION_MOVE:
            	if(mode==ModeEnum.ERASE) touch_move(x,y);
				else if(mode==ModeEnum.BRUSH) {
					// The distance is truncated to int and measured from the last stamp, not the
					// last move, so stamps are at least MIN_DISTANCE apart; a point 10 px away is
					// consumed with no stamp and no redraw.
					int distance = (int) Math.sqrt(Math.pow((startPosX - x), 2d) + Math.pow((startPosY - y), 2d));
					if (distance < MIN_DISTANCE) {
						return true;
					}
					Point positionZlobal = calculatePositionInBmp(event);
					int color = getColorinImg(mBgImage, positionZlobal.x, positionZlobal.y);
					int angle = getAngle(x, y); // Get Line Rotation!
					mPositions.add(new Vector2(x - mBitmapBrushDimensions.x / 2,
							y - mBitmapBrushDimensions.y / 2, color, angle));
				}else if(mode==ModeEnum.PAINT){
					totalCanvas.drawLine(downx, downy, x, y, mDrawPaint);
					// Moving the start point joins the segments end to end into one line.
					downx=x;
					downy=y;
				}
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
				// Erase strokes are already in the layer, so the reset only ends the path; brush
				// stamps also stay in the layer after their positions are cleared.
				if (mode == ModeEnum.ERASE)
					path.reset();
				else if(mode==ModeEnum.BRUSH)
					mPositions.clear();
                //refresh
                invalidate();
                break;
        }
        // Returning true claims every gesture, so move and up events keep arriving.
        return true;
    }
	/**
	 * downx and downy hold the end of the last PAINT segment.
	 */
	float downx = 0, downy = 0, upx = 0, upy = 0;
	/**
	 * Stamp record with the top-left draw position, the rotation in degrees and a filter built
	 * from the sampled color; it also holds the brush's width and height.
	 */
	private static final class Vector2 {
		public final float x, y;
		public final int angle;
		public final LightingColorFilter color;

		public Vector2(float x, float y, int colorMask, int angle) {
			this.x = x;
			this.y = y;
			// With an add of 0 the brush's RGB is only multiplied by colorMask, and the alpha of
			// colorMask is ignored.
			this.color = new LightingColorFilter(colorMask, 0);
			this.angle = angle;
		}

	}
	/**
	 * Maps the touch to a snapshot pixel by truncating the view coordinates and clamping them.
	 */
	private Point calculatePositionInBmp(MotionEvent event) {
		Point positionZlobal = new Point();
		float[] eventXY = new float[] { event.getX(), event.getY() };
		int x = (int) eventXY[0];
		int y = (int) eventXY[1];
		// Clamps into [0, size-1]; for example, an x of -3 becomes 0.
		if (x < 0)
			x = 0;
		else if (x > mBgImage.getWidth() - 1)
			x = mBgImage.getWidth() - 1;

		if (y < 0)
			y = 0;
		else if (y > mBgImage.getHeight() - 1)
			y = mBgImage.getHeight() - 1;

		positionZlobal.x = x;
		positionZlobal.y = y;
		return positionZlobal;
	}
}
