/*
 * Shows a reader document on a SurfaceView and passes input to a ReaderController. Repaint
 * requests from invalidate(), refresh() and surfaceChanged() become messages on messageHandler.
 * The handler locks the surface canvas and runs drawFrame(), which paints the background and then
 * either the running PageAnimation or the controller's normal page render. Page-turn actions take
 * a snapshot before and after the turn and build an animation from the two. attachController(true)
 * must run before input or drawing reaches the controller. attachController(false) sets destroyed,
 * after which key and touch input is swallowed and release() clears the handler and other fields.
 */
package com.peltario.txtreaderlib.viewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.peltario.txtreaderlib.R;
import com.android.comicsisland.tools.FileNameUtil;
import com.peltario.txtreaderlib.book.ReaderFileUtil;
import com.peltario.txtreaderlib.book.TocEntry;
import com.peltario.txtreaderlib.book.store.model.ChapterList;
import com.peltario.txtreaderlib.util.StringUtil;
import com.peltario.txtreaderlib.viewer.geometry.PageRect;
import com.peltario.txtreaderlib.viewer.loader.BookStoreLoader;
import com.peltario.txtreaderlib.viewer.loader.OfflineLoader;
import com.peltario.txtreaderlib.viewer.render.DefaultPageRenderer;
import com.peltario.txtreaderlib.viewer.render.PageRenderer;
import com.peltario.txtreaderlib.viewer.render.Selection;
import com.peltario.txtreaderlib.viewer.source.PagedSource;
import com.peltario.txtreaderlib.viewer.source.SourceRegistry;
import com.peltario.txtreaderlib.viewer.support.PageAnimation;
import com.peltario.txtreaderlib.viewer.transition.PageTransition;

import java.lang.reflect.Method;
import java.util.List;

public class AndroidKJFileView extends SurfaceView implements SurfaceHolder.Callback,ReaderViewCallback {
	
	private static final int ACTION_POINTER_DOWN = 0x00000005;

	private static final int ACTION_POINTER_UP = 0x00000006;
	
	private static final int ACTION_MASK = 0xff;
	
	/**
	 * Reflective handles for MotionEvent.getX(int), getY(int) and getPointerCount() are looked up
	 * once, on the first event that is not a plain down or up, and reused after that.
	 */
	private Method getXMethod;
	
	private Method getYMethod;
	
	private Method getPointerCountMethod;
	
	
	/**
	 * 上下文
	 */
	private Context context;

	private int pendingPointer;
	
	/**
	 * 控制器.
	 */
	protected ReaderController controller = null;
	
	/**
	 * 页面动画
	 */
	protected PageAnimation pageAnimation = null;
	
	/**
	 * 页面渲染器.
	 */
	protected PageRenderer renderer = null;
	
	/**
	 * 页面翻页显示器.
	 */
	protected DrawTarget pageTurner = new DrawTarget();
	
	/**
	 * 绘制裁剪范围.
	 */
	private PageRect pageInfo = new PageRect();
	
	/**
	 * 背景图片.
	 */
	private Drawable background;
	
	/**
	 * 菜单键是否按下.
	 */
	private boolean menuKeyPressed = false;
	
	/**
	 * 矩形实例.
	 */
	private Rect clipRect = new Rect();
	
	/**
	 * 消息发送器
	 */
	Handler messageHandler = new Handler() {
        // Every repaint message lands here. The no-argument Handler binds to the looper of the
        // thread that built the view, so drawing runs on that thread even when invalidate() is
        // called from elsewhere.
        @Override
        public void handleMessage(Message msg) {
            Rect r = (Rect)msg.obj;
            drawRect(r);
        }
    };
	
	private KeyEventListener keyEventListener;
	
	Rect invalidRect = new Rect();
	
	/**
	 * Set by attachController(false). After that, key and touch handlers consume every event
	 * without reaching the controller, and getTitle() falls back to the app name.
	 */
	private boolean destroyed = false;

	/**
	 *
	 * 构造函数
	 * @param context
	 */
	public AndroidKJFileView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	/**
	 *
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public AndroidKJFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public void setKeyEvent(KeyEventListener keyEventListener) {
		this.keyEventListener = keyEventListener;
	}

	private final void init() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Loaders are registered under source ids 1 and 3. These are the ids that handleKey() and
		// getTitle() compare getSourceType() with, and that release() unregisters.
		SourceRegistry.register(1, new OfflineLoader());
		SourceRegistry.register(3,
				new BookStoreLoader());
		
		SurfaceHolder holder = getHolder();
        holder.addCallback(this);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable d) {
		// The drawable is kept for drawFrame() and not handed to View, so the surface paints it
		// itself. Bounds come from the measured size, and onLayout() keeps them in step when the
		// size changes.
		background = d;
		if(background != null)
			background.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if(changed && background != null) {
			background.setBounds(0, 0, r - l, b - t);
		}
	}
	
	@Override
	public void onContentChanged() {
		if(controller != null)
			controller.updateView(this, false);
	}
	
	
	/**
	 * Without a background the canvas is cleared to transparent, which erases the previous frame.
	 * While an animation runs, only its frame is drawn. On the frame where it reports finished,
	 * the field is cleared, the controller is asked to refresh, and the method falls through to
	 * draw the static page in that same frame.
	 */
	public void drawFrame(Canvas canvas) {
		// 处理背景.
		if(background != null)
			background.draw(canvas);
		else
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		// 如果翻页动画正在进行.
		if(pageAnimation != null) {
			// 处理动画.
			controller.drawAnimation(this, canvas, pageAnimation);
			// 如果动画执行完毕.
			if(pageAnimation.isFinished()) {
				pageAnimation = null;
				controller.refresh(true, null);
			}
			else
				return;
		}
		
		// 普通渲染显示.
		if(pageAnimation == null) {
			// getClipBounds() returns false for an empty clip, and then the controller gets a null
			// clip rect. Otherwise the clip is copied into the reused pageInfo.
			if(!canvas.getClipBounds(clipRect)) {
				controller.setClipRect((PageRect)null);
			}
			else {
				pageInfo.set(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
				controller.setClipRect(pageInfo);
			}
			
			pageTurner.attach(this, canvas);
			controller.render(pageTurner);
		}
	}
	
	/**
	 *
	 * 刷新当前阅读视图.
	 * @param onlyContent
	 * @param dirtyRect
	 */
	@Override
	public void refresh(boolean onlyContent, PageRect dirtyRect) {
		// Only acts on the main thread; a call from any other thread is ignored. A null dirtyRect
		// posts a plain repaint message, otherwise the rect travels with the message.
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			if(dirtyRect == null) {
				invalidate();
			}
			else {
				invalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
			}
		}
	}
	
	@Override
	public void invalidate() {
		// The View invalidate overloads are replaced: each one posts message 1 to messageHandler
		// instead of scheduling a normal draw. Once release() sets the handler to null, they do
		// nothing.
		if (messageHandler != null) {
			messageHandler.sendEmptyMessage(1);
		}
	}
	
	@Override
	public void invalidate(Rect dirty) {
		if (messageHandler != null) {
			Message message = messageHandler.obtainMessage(1, dirty);
			messageHandler.sendMessage(message);
		}
	}
	
	@Override
	public void invalidate(int l, int t, int r, int b) {
		if (messageHandler != null) {
			Message message = messageHandler.obtainMessage(1, new Rect(l, t, r, b));
			messageHandler.sendMessage(message);
		}
	}
	
	private void drawRect(Rect r) {
		// lockCanvas() with no argument locks the whole surface, so each message repaints the full
		// frame. A null canvas, as when no surface exists, skips the draw.
		Canvas canvas = getHolder().lockCanvas();
		if (canvas != null) {
			drawFrame(canvas);
			getHolder().unlockCanvasAndPost(canvas);
		}
	}
	
	@Override
	public void attachController(ViewerController controller,
			boolean attach) {
		// Attaching installs a DefaultPageRenderer and registers this view as the callback before
		// onContentChanged() asks for the first update.
		if(attach) {
			this.controller = (ReaderController) controller;
			this.renderer = new DefaultPageRenderer(this.controller);
			controller.addRenderer(renderer);
			controller.setViewCallback(this);
			onContentChanged();
		}
		else {
			// Detaching stops any animation and removes the renderer from the passed controller
			// before release() clears the fields those steps use.
			destroyed = true;
			if(pageAnimation != null) {
				pageAnimation.stop();
				pageAnimation = null;
			}
			if(renderer != null) {
				controller.removeRenderer(renderer);
				((DefaultPageRenderer)renderer).release();
				renderer = null;
			}
			controller.setViewCallback((ReaderViewCallback)null);
			release();
		}
	}
	
	private final void handleKey(int key) {
		if( !destroyed ) {
			switch(key) {
			// Keys 109, 123 and 124 only ask the controller to update this view. Keys 116 and 117
			// turn the page forward and backward. Before turning, they hide the menu when the
			// controller is unlocked, its source type is 1 and auto-hide is set.
			case 109:
			case 123:
			case 124:
				controller.updateView(this, false);
				break;
			case 116:
				if(!controller.isLocked() && controller.getSourceType() == 1) {
					if(controller.settings.display.isAutoHideMenu())
						controller.hideMenu();
				}
				if(controller != null) 
					controller.document.turnForward();
				break;
			case 117:
				if(!controller.isLocked() && controller.getSourceType() == 1) {
					if(controller.settings.display.isAutoHideMenu())
						controller.hideMenu();
				}
				if(controller != null)
					controller.document.turnBackward();
				break;
			}
		}
	}

	@Override
	public boolean handleAction(int key, Object actionSource) {
		switch(key) {
		case 105:
		case 106:
		case 109:
		case 116:
		case 117:
		case 120:
		case 123:
		case 124:
			// Page turns call prepareTurn() before the open-document and view checks and before
			// any snapshot is taken.
			if(key == 116
					|| key == 117)
				controller.prepareTurn();
				
			// A running animation makes the action count as handled while doing nothing, so turns
			// cannot stack.
			if(controller.isOpened() && controller.getView() == this) {
				if(pageAnimation != null)
					return true;
				PageTransition t = controller.getTransition(key);
				if(t != null && t.isAnimated()) {
					Bitmap bm1 = controller.snapshot;
					Bitmap bm2;
					// 这些动作使用已缓存的页面快照, 其余动作重新截取.
					switch(key) {
					case 105:
					case 106:
					case 109:
					case 123:
					case 124:
						// The cached bitmap is taken and the field is cleared, so a later action
						// does not pick up the same bitmap.
						controller.snapshot = null;
						break;
					default:
						bm1 = controller.takeSnapshot(this);
						break;
					}
						
					// Without a first bitmap the action is not applied here and the method returns
					// false. Otherwise the key is applied between the two snapshots, so bm1 shows
					// the page before and bm2 the page after. If createAnimation() gives null, the
					// new page is simply repainted.
					if(bm1 != null) {
						// 按键事件处理.
						handleKey(key);
						
						bm2 = controller.takeSnapshot(this);
						pageAnimation = controller.createAnimation(bm1, bm2, t);
						if(pageAnimation != null) {
							pageAnimation.start(this);
						}
						else {
							invalidate();
						}
						return true;
					}
				}
				break;
			}
			break;
		}
		return false;
	}
	
	@Override
	public void clearPageAnimation() {
		if(pageAnimation != null) {
			pageAnimation.stop();
			pageAnimation = null;
			refresh(true, null);
		}
	}
	
	@Override
	public boolean shouldInterceptKey(int keyCode) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(!destroyed) {
			// Records whether the latest key down was MENU. onKeyUp() then runs command 13 only
			// for a MENU press that no other key down interrupted and that the controller did not
			// take.
			menuKeyPressed = (keyCode == KeyEvent.KEYCODE_MENU);
			if(keyCode == KeyEvent.KEYCODE_BACK && controller.isMenuShown()) {
				controller.hideMenu();
				return true;
			}
			if(controller.handleKeyDown(keyCode))
				return true;
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(!destroyed) {
			if(controller.handleKeyUp(keyCode))
				return true;
			
			if(keyCode == KeyEvent.KEYCODE_MENU && menuKeyPressed) {
				if(controller.isOpened()) {
					// When a document is open, any selection is cleared before command 13 runs.
					controller.document.setSelection((Selection) null);
				}
				controller.executeCommand(13);
				
				menuKeyPressed = false;
				return true;
			}
			
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!destroyed) {
			int firstX = -1;
			int firstY = -1;
			int secondX = -1;
			int secondY = -1;
			Integer pointerCount = 1;
			
			// With a document open, events go to the controller and are consumed. Otherwise a
			// finger down toggles the toolbar, and the event goes on to the default handling.
			if(controller != null && controller.isOpened()) {
				final int action = event.getAction();
				// 单指.
				switch(action) {
				// Down and up are matched on the raw action value. Every other action goes to the
				// masked switch below.
				case MotionEvent.ACTION_DOWN:
					controller.onTouchDown(0, (int)event.getX(), (int)event.getY());
					return true;
				case MotionEvent.ACTION_UP:
					controller.onTouchUp(0, (int)event.getX(), (int)event.getY());
					return true;
				default:
					// 多指, 这里使用反射处理.
					try
					{
						if(getXMethod == null)
							getXMethod = MotionEvent.class.getMethod("getX", Integer.TYPE);
						if(getYMethod == null)
							getYMethod = MotionEvent.class.getMethod("getY", Integer.TYPE);
						if(getPointerCountMethod == null)
							getPointerCountMethod = MotionEvent.class.getMethod("getPointerCount");
						
						pointerCount = (Integer)getPointerCountMethod.invoke(event);
						// Coordinates of the first two pointers are read only when at least two
						// are down; otherwise they stay -1.
						if(pointerCount > 1) {
							firstX = (int)((Float)getXMethod.invoke(event, 0)).floatValue();
							firstY = (int)((Float)getYMethod.invoke(event, 0)).floatValue();
							secondX = (int)((Float)getXMethod.invoke(event, 1)).floatValue();
							secondY = (int)((Float)getYMethod.invoke(event, 1)).floatValue();
						}
					}
					catch(Exception e0)
					{
						// On any reflection failure the event is treated as one finger, so only
						// onTouchMove() can be reached below.
						pointerCount = 1;
						secondY = -1;
					}
					
					// 按动作类型处理.
					switch(action & MotionEvent.ACTION_MASK) {
					// Masking strips the pointer index from the action. A second finger down
					// arrives as 0x105 (index 1 above bit 8, action 5) and matches
					// ACTION_POINTER_DOWN. One-finger moves report that finger's position;
					// two-finger moves report both.
					case MotionEvent.ACTION_MOVE:
						if(pointerCount < 2)
							controller.onTouchMove(0, (int)event.getX(), (int)event.getY());
						else
							controller.onMultiTouchMove(0, firstX, firstY, secondX, secondY);
						return true;
					case MotionEvent.ACTION_POINTER_DOWN:
						if(pointerCount > 1)
							controller.onPointerDown(0, firstX, firstY, secondX, secondY);
						return true;
					case MotionEvent.ACTION_POINTER_UP:
						if(pointerCount > 1)
							controller.onPointerUp(0, firstX, firstY, secondX, secondY);
						return true;
					}
				}
			}
			else {
				if(controller != null && event.getAction() == MotionEvent.ACTION_DOWN) {
					controller.showToolbar(!controller.settings.isToolbarShown());
				}
			}
			return super.onTouchEvent(event);
		}
		// After destruction every touch is consumed and ignored.
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if( !destroyed && controller != null && controller.settings != null && controller.settings.display != null ) {
			// With pause-when-hidden set, hiding the window pauses the controller. Showing it
			// unpauses the controller and asks for a full refresh.
			if(controller.settings.display.isPauseWhenHidden()) {
				if(visibility == View.VISIBLE) {
					// 恢复时需要设置此值.
					controller.setPaused(false);
					controller.refresh(false, null);
				}
				else
					controller.setPaused(true);
			}
		}
	}
	
	/**
	 *
	 * 获取属性 context 的值
	 *
	 * @return context 的值
	 */
	public final Activity getActivity() {
		return (Activity) getContext();
	}

	/**
	 * 获取当前标题.
	 *
	 * @return 标题
	 */
	@Override
	public String getTitle() {
		// With no open document, or once destroyed, the title is the app name. An invalid path,
		// another source type, or any Exception or Error thrown while building the title gives
		// null.
		String title = null;
		
		if(!destroyed && controller != null && controller.isOpened()) {
			 ReaderFileUtil f = ReaderFileUtil.parse(controller.document.getPath());
			 String t = FileNameUtil.getDisplayName(f.name);
			 try
				{
					switch(controller.getSourceType()) {
					case 1:
						if(f.isValid()) {
							if(!(controller.isFormat("EPUB2") || controller.isFormat("KOC"))) {
								if(!controller.isTitleHidden()) {
									title = FileNameUtil.getDisplayName(f.displayName);
								}
							}
							else{
								// EPUB2 and KOC take the title of the nav point whose href matches
								// the current entry ignoring case, or of the TOC entry when there
								// are no nav points. If nothing matches, they use the current
								// entry's own title.
								TocEntry c = controller.document.getCurrentTocEntry();
								List<TocEntry> list = controller.document.getNavPoints();
								if(list == null || list.isEmpty())
									list = controller.document.getTocEntries();
								if(list != null) {
									for(TocEntry nb : list) {
										if(nb != null && !StringUtil.isEmpty(nb.href) && nb.href.equalsIgnoreCase(c.href)) {
											title = nb.title;
											break;
										}
									}
								}
								
								if(title == null) {
									title = c.title;
								}
							}
							
							if(title == null)
								title = t;
						}
						break;
					case 3:
						if(f.isValid()) {
							PagedSource d = (PagedSource)controller.document;
							ChapterList b = d.getChapterList();
							// The chapter index is zero-based, so index 4 in a 12-chapter list
							// shows as "name (5/12)".
							title = t + " (" + (d.getChapterIndex() + 1L) + "/" + b.getCount() + ")";
						}
						break;
					}
				}
				catch(Exception e0)
				{
					title = null;
				}
				catch(Error e1)
				{
					title = null;
				}
		}
		else
			title = getActivity().getString(R.string.app_name);
		
		return title;
	}

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// A size or format change asks for a full repaint, which is posted only when this runs on
		// the main thread.
		refresh(false, null);
    }
	
	/**
	 *
	 * 释放上下文，防止内存泄漏.
	 */
	private void release() {
		// Pending repaint messages are dropped first, so drawRect() cannot run against the fields
		// cleared below.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
		SourceRegistry.unregister(1);
		SourceRegistry.unregister(3);
		
		controller = null;
		pageTurner = null;
		pageInfo = null;
		clipRect = null;
		background = null;
		context = null;
		
		messageHandler = null;
	}

	public interface KeyEventListener {
        void onKeyEvent();
    }

}
