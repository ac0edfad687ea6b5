/*
 * Lets the user move channels between two grids, their own channels in a draggable grid and the
 * remaining channels below. Tapping an item snapshots it into an ImageView and appends its channel
 * to the target adapter. After 50 ms the last visible cell of the target grid is measured and the
 * snapshot flies there on an overlay laid over the window. When the animation ends the snapshot is
 * removed, the target adapter is made visible and the source adapter drops the item it marked
 * through setRemovePosition. isAnimating rejects taps while a move is running.
 */
package com.android.comicsisland.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.adapter.OtherChannelAdapter;
import com.android.comicsisland.adapter.UserChannelAdapter;
import com.android.comicsisland.bean.ChannelItem;
import com.android.comicsisland.view.DragGrid;
import com.android.comicsisland.widget.MyGridView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class ChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static String TAG = "ChannelActivity";
	UserChannelAdapter userAdapter;
	OtherChannelAdapter otherAdapter;
	private DragGrid userGridView;
	private MyGridView otherGridView;

	ArrayList<ChannelItem> otherChannelList = new ArrayList<ChannelItem>();
	ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	/**
	 * True only between onAnimationStart and onAnimationEnd of a move.
	 */
	boolean isAnimating = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel);
		initViews();
		// Must follow initViews, because the adapters are attached to the grids found there.
		initChannelData();
	}
	private void initChannelData(){
		// Seven user channels and twelve other channels. The third argument counts up from 1
		// within each list; the fourth is 1 for the user list and 0 for the other list.
		userChannelList.add(new ChannelItem(1, "", 1, 1));
		userChannelList.add(new ChannelItem(2, "", 2, 1));
		userChannelList.add(new ChannelItem(3, "", 3, 1));
		userChannelList.add(new ChannelItem(4, "", 4, 1));
		userChannelList.add(new ChannelItem(5, "", 5, 1));
		userChannelList.add(new ChannelItem(6, "", 6, 1));
		userChannelList.add(new ChannelItem(7, "", 7, 1));
		otherChannelList.add(new ChannelItem(8, "", 1, 0));
		otherChannelList.add(new ChannelItem(9, "", 2, 0));
		otherChannelList.add(new ChannelItem(10, "", 3, 0));
		otherChannelList.add(new ChannelItem(11, "", 4, 0));
		otherChannelList.add(new ChannelItem(12, "", 5, 0));
		otherChannelList.add(new ChannelItem(13, "", 6, 0));
		otherChannelList.add(new ChannelItem(14, "", 7, 0));
		otherChannelList.add(new ChannelItem(15, "", 8, 0));
		otherChannelList.add(new ChannelItem(16, "", 9, 0));
		otherChannelList.add(new ChannelItem(17, "", 10, 0));
		otherChannelList.add(new ChannelItem(18, "", 11, 0));
		otherChannelList.add(new ChannelItem(19, "", 12, 0));
		userAdapter = new UserChannelAdapter(this,userChannelList);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new OtherChannelAdapter(this,otherChannelList);
		otherGridView.setAdapter(otherAdapter);
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);
	}

	private void initViews(){
		userGridView = (DragGrid) findViewById(R.id.userGridView);
		otherGridView = (MyGridView) findViewById(R.id.otherGridView);
	}

	/**
	 * 点击ITEM移动动画
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id){
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		if (isAnimating) {
			NBSEventTraceEngine.onItemClickExit();
			return;
		}
		switch (parent.getId()) {
			case R.id.userGridView:
				//position为 0，1 的不可以进行任何操作
				if (position != 0 && position != 1) {
					final ImageView moveImage = createDragImage(view);
					if (moveImage != null) {
						//获取点击频道所在的TextView
						TextView moveTextView = (TextView) view.findViewById(R.id.text_item);
						// The start point is taken now, before either adapter changes.
						final int[] startLocation = new int[2];
						moveTextView.getLocationInWindow(startLocation);
						final ChannelItem channel = ((UserChannelAdapter) parent.getAdapter()).getChannel(position);
						// The target adapter is set invisible before the channel is appended and
						// made visible again only in onAnimationEnd.
						otherAdapter.setVisible(false);
						otherAdapter.addChannel(channel);
						// The delay gives the target grid time to lay out a cell for the appended
						// channel, whose window position becomes the end point.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									int[] endLocation = new int[2];
									otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
									animateItemMove(moveImage,startLocation, endLocation, channel,userGridView);
									// Marks which source item removeChannel will drop when the
									// animation ends.
									userAdapter.setRemovePosition(position);
								}catch (Exception localException){
								}
							}
						}, 50L);
					}

				}
				break;
			case R.id.otherGridView:
				final ImageView moveImageView = createDragImage(view);
				if (moveImageView != null) {
					TextView moveTextView = (TextView) view.findViewById(R.id.text_item);
					final int[] startLocation = new int[2];
					moveTextView.getLocationInWindow(startLocation);
					final ChannelItem channel = ((OtherChannelAdapter) parent.getAdapter()).getChannel(position);
					userAdapter.setVisible(false);
					userAdapter.addChannel(channel);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {	
								int[] endLocation = new int[2];
								userGridView.getChildAt(userGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
								animateItemMove(moveImageView,startLocation, endLocation, channel,otherGridView);
                                otherAdapter.setRemovePosition(position);
							}catch (Exception localException){
							}
						}
					}, 50L);
				}

				break;
			default:
				break;
		}
		NBSEventTraceEngine.onItemClickExit();
	}
	
	/**
	 * itemView移动动画
	 */
	private void animateItemMove(View moveView,int[] startLocation,int[] endLocation,final ChannelItem moveChannel,final GridView clickGridView) {
		int[] loc = new int[2];
		// The snapshot is not attached to any parent yet, so this reads (0,0). The copy therefore
		// sits at the overlay's top-left, and the start and end window coordinates serve directly
		// as translation offsets. For example, start (100,400) and end (300,900) slide it from
		// (100,400) to (300,900).
		moveView.getLocationInWindow(loc);
		final ViewGroup moveViewGroup = createAnimationLayer();
		final View mMoveView = attachViewAt(moveViewGroup, moveView, loc);
		TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
		moveAnimation.setDuration(300L);
		AnimationSet moveAnimationSet = new AnimationSet(true);
		// The copy is not held at its end position; onAnimationEnd removes it anyway.
		moveAnimationSet.setFillAfter(false);
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				moveViewGroup.removeView(mMoveView);
				// The grid type identifies the source. A DragGrid source means the item left the
				// user grid, so the other grid is revealed and the user adapter removes it;
				// otherwise the roles swap.
				if (clickGridView instanceof DragGrid) {
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					userAdapter.removeChannel();

				} else {
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					otherAdapter.removeChannel();
				}
				isAnimating = false;
			}
		});

	}
	
	/**
	 * 将item view添加到一个用于动画的组件中
	 */
	private View attachViewAt(ViewGroup animationLayout, View view, int[] location) {
		int x = location[0];
		int y = location[1];
		animationLayout.addView(view);
		// LinearLayout parameters because the animation layer is a LinearLayout; the margins place
		// the view at the given point.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}
	
	/**
	 * 在窗口中添加用来显示动画的布局
	 */
	private ViewGroup createAnimationLayer() {
		// Adding the layer to the decor view puts it over the whole window, above the activity
		// content.
		ViewGroup animationLayout = (ViewGroup) getWindow().getDecorView();
		LinearLayout animationLinearLayout = new LinearLayout(this);
		animationLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		animationLayout.addView(animationLinearLayout);
		return animationLinearLayout;
	}
	
	/**
	 * 用item view的绘图缓存生成一个用于动画的ImageView
	 */
	private ImageView createDragImage(View itemView) {
		// Dropping any old cache makes the snapshot reflect the item as it looks now. The bitmap
		// is copied before the cache is disabled, since disabling it can discard the cached
		// bitmap.
		itemView.destroyDrawingCache();
		itemView.setDrawingCacheEnabled(true);
		Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
		itemView.setDrawingCacheEnabled(false);
		ImageView animationIv = new ImageView(this);
		animationIv.setImageBitmap(bm);
		return animationIv;
	}
}
