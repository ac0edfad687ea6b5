/*
 * Shows the image paths carried in a FileTraversal as a grid of square thumbnails and lets the
 * user toggle each one. Each toggle updates both that cell's PhotoBean flag and the shared
 * checkedPaths list, and the count label is then rewritten from the list's size. Pressing complete
 * posts checkedPaths on EventBus, passes ImgFileListActivity to AppManager's finishActivity and
 * closes this screen.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.PhotoBean;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.logic.FileTraversal;
import com.android.comicsisland.utils.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**选择本地照片
 * @ClassName PhotoActivity
 */
@NBSInstrumented
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	private PhotoGridAdapter adapter;
	private GridView gridView;
	private TextView titleView,countView;
	private Button completeButton;
	/**
	 * Selected paths in click order; this same list object is what the complete button posts on
	 * EventBus.
	 */
	private List<String>checkedPaths = new ArrayList<String>();
	private List<String> imagePaths;
	private FileTraversal traversal;
	private Bundle extras;
	private DisplayImageOptions displayOptions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photogrally);
		ImageOptionsBuilder builder = new ImageOptionsBuilder();
		displayOptions = builder.buildOptions(R.color.new_text_color1, false, false);
		extras = getIntent().getExtras();
		if(extras!=null){
			traversal = extras.getParcelable("data");
			imagePaths = traversal.filePaths;
		}
		// Must run after the extras are read, because initViews builds the grid from imagePaths;
		// with no extras the grid stays empty.
		initViews();
	}
	
	public void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.photo_));
		countView = (TextView) findViewById(R.id.count);
		// Starts the counter at zero; the click handler inside the adapter rewrites it from
		// checkedPaths.size().
		countView.setText(String.format(getString(R.string.check_photo_count), 0));
		completeButton = (Button) findViewById(R.id.complete);
		completeButton.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new PhotoGridAdapter();
		gridView.setAdapter(adapter);
		if(imagePaths!=null&&!imagePaths.isEmpty()){
			// One PhotoBean per path, in the same order; duplicate paths become separate cells.
			List<PhotoBean>photoBeans = new ArrayList<PhotoBean>();
			for(int i =0;i<imagePaths.size();i++){
				PhotoBean photoBean = new PhotoBean();
				photoBean.imagePath = imagePaths.get(i);
				photoBeans.add(photoBean);
			}
			adapter.addList(photoBeans);
		}
	}

	/**
	 * 适配器
	 */
	class PhotoGridAdapter extends BaseListAdapter<PhotoBean> {

		@Override
		public int getContentView() {
			return R.layout.listview_item_photoactivity;
		}

		/**
		 * For example, with screenWidth 1080 px on a screen where 50dp is 150 px, each cell is
		 * (1080-150)/4 = 232 px wide and 232 px tall.
		 */
		@Override
		public void setLayoutParams(View convertView) {
			// four square cells per row
			int width = (screenWidth-DensityUtils.dip2px(convertView.getContext(), 50.0F))/4;
			convertView.setLayoutParams(new AbsListView.LayoutParams(width,width));
		}
		
		@Override
		public void initView(View convertView, int position, ViewGroup parent) {
			final PhotoBean photoBean = getItem(position);
			final ImageView imageView = (ImageView) getView(convertView, R.id.imageView);
			final ImageView checkBox = (ImageView) getView(convertView, R.id.checkBox);
			// Cells are recycled, so the check mark is reset from the bean on every bind;
			// otherwise a reused cell would keep the mark of the item it showed before.
			if(photoBean.isCheck){
				checkBox.setBackgroundResource(R.drawable.check_pressed);
			}else{
				checkBox.setBackgroundResource(R.drawable.check_normal);
			}
			imageLoader.displayImage("file://"+photoBean.imagePath, imageView,displayOptions,null);
			// A new listener is set on each bind so that it captures this position's bean and
			// check view rather than those of an earlier item.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(photoBean.isCheck){
						// remove drops the first equal path, so two cells with the same path each
						// add and remove one entry of their own.
						checkedPaths.remove(photoBean.imagePath);
						photoBean.isCheck = false;
						checkBox.setBackgroundResource(R.drawable.check_normal);
					}else{
						checkedPaths.add(photoBean.imagePath);
						photoBean.isCheck = true;
						checkBox.setBackgroundResource(R.drawable.check_pressed);
					}
					countView.setText(String.format(getString(R.string.check_photo_count), checkedPaths.size()));
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.complete:
			// Posts the list itself, not a copy, and nothing else travels with it.
			EventBus.getDefault().post(checkedPaths);
			AppManager.getInstance().finishActivity(ImgFileListActivity.class);
			finish();
			break;

		default:
			break;
		}
	}
}
