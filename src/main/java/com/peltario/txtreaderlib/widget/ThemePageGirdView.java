/*
 * Shows themes as a three-column grid of swatches: the viewer's local themes first, in reverse
 * list order and typed TYPE_ADD, then the built-in ThemeItems 1 to getCount, typed TYPE_NORMAL.
 * createItem turns a theme into a swatch made from a background image file, a drawable resource or
 * a rounded colour shape, and drops any theme it cannot draw. The grid listens to its own clicks.
 * It stores the clicked theme's id in the static selectedPageId, marks that one item selected,
 * then forwards the click to the listener captured by the overridden setOnItemClickListener.
 */
package com.peltario.txtreaderlib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.peltario.txtreaderlib.core.FileChecker;
import com.peltario.txtreaderlib.grid.GridDataModel;
import com.peltario.txtreaderlib.grid.GridItem;
import com.peltario.txtreaderlib.image.BitmapHelper;
import com.peltario.txtreaderlib.viewer.PageViewer;
import com.peltario.txtreaderlib.viewer.data.ThemeItem;

import java.util.List;

@NBSInstrumented
public class ThemePageGirdView extends BookGridView implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_ADD = 1;
	/**
	 * Static, so the selection is shared by every grid and survives reloads; createItem marks as
	 * selected the item whose theme id equals it.
	 */
	public static long selectedPageId = -9;

	/**
	 * Holds the listener given by outside code; the base class's registered listener is this grid
	 * itself.
	 */
	protected AdapterView.OnItemClickListener itemClickListener;

	private PageViewer themeSource;
	
	/**
	 * Target size for scaled background images and for colour swatch bounds.
	 */
	private int imageWidth = -1;
	private int imageHeight = -1;
	private Handler handler = new Handler();
	
	public ThemePageGirdView(Context context) {
		super(context);
	}

	public ThemePageGirdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemePageGirdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void loadTheme(PageViewer themeSource) {
		this.getContext().getResources();
		GridDataModel dataModel = new GridDataModel();
		this.themeSource = themeSource;
		List<ThemeItem> localTheme;
		if (this.themeSource != null && this.themeSource.themeManager != null) {
			localTheme = this.themeSource.themeManager.getLocalThemes();
		}else{
			localTheme = null;
		}
		
		GridItem newItem = null;
		if (localTheme != null) {
			int localThemeCount = localTheme.size();
			// Walks from the last local theme to the first, so the list's last theme appears first
			// in the grid.
			for (int i = localThemeCount - 1; i >= 0; i--) {
				ThemeItem curTheme = localTheme.get(i);
				newItem = createItem(curTheme);
				if (newItem != null) {
					newItem.type = TYPE_ADD;
					dataModel.add(newItem);
				}
			}
		}
		
		int len = ThemeItem.getCount();
		for (int i = 0; i < len; ++i) {
			// Built-in themes are fetched by 1-based index, 1 through getCount. Items that
			// createItem returns as null are skipped, so grid positions need not match theme
			// indexes, and clicks read the theme from the item's data instead.
			ThemeItem curStyleMask = ThemeItem.get(i + 1);
			newItem = createItem(curStyleMask);
			if (newItem != null) {
				newItem.type = TYPE_NORMAL;
				dataModel.add(newItem);
			}
		}
		setDataModel(dataModel);
		setGravity(Gravity.CENTER);
		super.setColumnCount(3);
		// super is called because this class's override would only store the listener, not
		// register it.
		super.setOnItemClickListener(this);
		super.setOnItemLongClickListener(this);
		super.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	private GridItem createItem(ThemeItem theme){
		GridItem newItem = null;
		// Mode -1 loads the image at imagePath; a missing file or a failed decode or scale leaves
		// newItem null.
		if (theme.background.useDrawable) {
			int mode = theme.background.getMode();
		    switch (mode) {
		    	// background image loaded from a file
		    	case -1:
		    		{
		    			BitmapDrawable bkBitmapDrawable = null;
		    			if (FileChecker.exists(theme.background.imagePath)) {
		    				Bitmap bkBitmap = BitmapHelper.decodeFile(theme.background.imagePath);
		    				if (bkBitmap != null) {
		    					Bitmap scaledBitmap = BitmapHelper.scale(bkBitmap, imageWidth, imageHeight, false);
		    					if (scaledBitmap != null) {
		    						bkBitmapDrawable = new BitmapDrawable(this.getContext().getResources(), scaledBitmap);
		    					}
		    					// The decoded bitmap is recycled after scaling, and only the
		    					// result of scale is wrapped in the drawable.
		    					bkBitmap.recycle();
		    				}
		    			}
		    			if (bkBitmapDrawable != null) {
		    				newItem = new GridItem(bkBitmapDrawable, null, false);
		    			}
		    		}
		    		break;
		    		
		    	default:
		    		{
		    			// Other non-negative modes use the theme's drawable resource when it has
		    			// one; a negative mode other than -1, or a theme with no resource,
		    			// produces no item.
		    			if (mode >= 0 && theme.hasResource()) {
		    				Drawable themeBk = (this.getContext().getResources().getDrawable(theme.getResourceId()));
		    				newItem = new GridItem(themeBk, null, false);
		    			}
		    		}
		    		break;
		    }
		}else{
			ShapeDrawable colorBackground = createColorBackground(theme.background.color);
			newItem = new GridItem(colorBackground, null, false);
		} 
		if (newItem != null) {
			newItem.data = theme;
			// An item is selected when its theme id matches the shared selectedPageId.
			newItem.selected = selectedPageId == theme.id;
		}
		return newItem;
	}
	
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		itemClickListener = l;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos,
			long arg3) {
		// Returning false leaves long presses unconsumed.
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		GridDataModel dataModel = getDataModel();
		// loadTheme stores each item's ThemeItem in its data, which is read back here.
		ThemeItem theme = (ThemeItem) dataModel.get(position).data;
		selectedPageId = theme.id;
		int count = dataModel.size();
		for (int i = 0; i < count; i++) {
			// Clears every other selection so only the clicked position is selected, then
			// updateDataModel runs before the outside listener is called.
			dataModel.get(i).selected = (i == position);
		}
		updateDataModel(); 
		if (itemClickListener != null){
			itemClickListener.onItemClick(parent, view, position, id);
		}
		NBSEventTraceEngine.onItemClickExit();
	}

	private ShapeDrawable createColorBackground(int color) {
		// The eight values give the x and y radii for the four corners, 13 each. With a null
		// inset, RoundRectShape draws no inner hole, so the swatch is a solid, anti-aliased
		// rounded rectangle of the given colour.
		float[] outerri = new float[]{13, 13, 13, 13, 13, 13, 13, 13};
		RectF inset= new RectF(100,100,200,200);
		float[] innerRadi = new float[] {20,20,20,20,20,20,20,20};
		RoundRectShape rr = new RoundRectShape(outerri, null,innerRadi);
		ShapeDrawable bgDrawable = new ShapeDrawable (rr);
		bgDrawable.getPaint().setColor(color);
		bgDrawable.getPaint().setAntiAlias(true);
		// The bounds and intrinsic size both use the target image size, so colour swatches match
		// the image swatches.
		bgDrawable.setBounds(0, 0, imageWidth,imageHeight);
		bgDrawable.setIntrinsicWidth(imageWidth);
		bgDrawable.setIntrinsicHeight(imageHeight);
		return bgDrawable;
	}
}
