/*
 * Hosts an image editor that lets the user draw on a picture, apply a GPU filter, or place static
 * and animated stickers, then saves the result. Each tool is entered through a start method that
 * sets editMode and calls setEditMode to swap which layers and control panels are visible.
 * applyEdit bakes the tool's output into imageView and cancelEdit backs it out, and both return to
 * INITIAL. captureCanvas is the shared step that turns canvasArea, minus animated stickers, into a
 * bitmap for painting, filtering, applying and saving. Animated stickers stay live as child views
 * and are gathered into stickers, so saving either writes a JPEG or hands the background and those
 * stickers to a GIF export task.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.comicsisland.common.BaseApplication;
import com.peltario.txtreaderlib.widget.LoadingDialog;
import com.android.comicsisland.filter.FilterFactory;
import com.android.comicsisland.gif.GifExportTask;
import com.android.comicsisland.gif.GifLoader;
import com.android.comicsisland.stamp.StampPackage;
import com.android.comicsisland.stamp.StampRepository;
import com.android.comicsisland.utils.BitmapUtils2;
import com.android.comicsisland.view.CommonDialog;
import com.android.comicsisland.watermark.SingleTouchView;
import com.android.comicsisland.widget.CustomerSeeker;
import com.android.comicsisland.widget.GifMovieView;
import com.android.comicsisland.widget.HorizontalListView;
import com.android.comicsisland.widget.PaintingView;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Implements OnTouchListener so the activity itself can be installed on canvasArea while painting;
 * startStamp and startFilter remove that listener again.
 */
@SuppressWarnings("deprecation")
@NBSInstrumented
public class DiyActivity extends BaseActivity implements View.OnTouchListener{
    /**
     * Put under the "from" extra of each result intent built by createResultIntent.
     */
    public static final String SOURCE_DIY = "DIY";
    private LinearLayout paintControlArea;
    private LinearLayout filterArea;
    private LinearLayout stampControlArea;
    private LinearLayout bottomBarArea;
    private LinearLayout stampGridArea;

    private RelativeLayout titleBar;
    private RelativeLayout subtitleBar;
    private ImageView imageView;
    private GridView stampGridView;
    private HorizontalListView effectList;
    private HorizontalListView filterList;
    private HorizontalListView packageList;
    private Button finishButton;
    private ImageButton downloadStampButton;
    private EffectAdapter effectAdapter;
    private StampGridAdapter stampAdapter;
    private StampGridAdapter packageAdapter;
    private GPUImageView gpuImageView;
    private GPUImageFilter currentFilter;
    private FilterFactory.FilterAdjuster filterAdjuster;

    private CustomerSeeker brushSeeker;
    private SeekBar filterSeekBar;
    private PaintingView paintingView;
    private int[] effectIcons;//列表图标
    /**
     * Color resources matched by index to effectIcons while painting, so picking color cell i
     * applies colorIds[i].
     */
    private int[] colorIds;
    /**
     * Canvas snapshot taken when painting starts; cancelEdit puts it back into imageView and
     * onDestroy recycles it.
     */
    private Bitmap originalBitmap;
    /**
     * Holds the editing layers and the sticker views; loadImage sets its size and captureCanvas
     * renders it.
     */
    private FrameLayout canvasArea;
    private TextView titleText;
    /**
     * Kept in a field so the dialog's own confirm listener can dismiss it.
     */
    private CommonDialog dialog;
    private Context context;
    /**
     * 最大的粗细 像素
     */
    private static final int MAX_WIDTH = 50;
    /**
     * 默认的粗细 像素
     */
    private static final int DEFAULT_WIDTH = 20;

    /**
     * Target directory for saved JPEGs and exported GIFs; exportGif creates it when it is absent.
     */
    private static final String SAVE_DIR = Environment.getExternalStorageDirectory() + "/manhuadao/saveimage/";

    /**
     * Has the same value, 2, as REQUEST_STAMP_PICK, so the first branch of onActivityResult
     * handles the stamp download screen's result.
     */
    private static final int REQUEST_CODE_EXTRA = 2;
    /**
     * Result code from the stamp download screen that makes onActivityResult rebuild the stamp
     * groups.
     */
    private static final int RESULT_RELOAD = 1;
    private static final int REQUEST_STAMP_PICK = 2;

    /**
     * Decode size in pixels for sticker previews in both stamp lists; getStampSize reports the
     * width.
     */
    private static final int GIF_WIDTH = 200;
    private static final int GIF_HEIGHT = 200;

    public int getStampSize() {
        return GIF_WIDTH;
    }


    /**
     * Holds the parallel lists of filter types and display names; index i matches effectIcons[i]
     * while in filter mode.
     */
    private FilterFactory.FilterConfig filterConfig = FilterFactory.defaultConfig();

    /**
     * One sticker set. Built-in sets keep drawable ids in resIds and their cover drawable id, as a
     * decimal string, in path. Downloaded sets keep file paths in files and a cover path in path.
     * StampGridAdapter picks resIds or files by builtIn.
     */
    static class StampGroup {
        public boolean builtIn;
        public String path;
        public String title;
        public String[] files;
        public int[] resIds;

        public StampGroup(boolean builtIn, String path, String title) {
            this.builtIn = builtIn;
            this.path = path;
            this.title = title;
        }

        /**
         * Drops both arrays so they can be collected; onDestroy calls it for each group.
         */
        public void release() {
            if (files != null) {
                files = null;
            }

            if (resIds != null) {
                resIds = null;
            }
        }
    }

    /**
     * Built-in groups sit at indexes 0 to 2 and downloaded packages follow; each loadStampGroups
     * call rebuilds the list.
     */
    private ArrayList<StampGroup> stampGroups;

    private StampRepository stampRepository;

    /**
     * GIF stickers gathered by collectStickers; a non-empty list makes saveAndFinish export a GIF
     * instead of a JPEG.
     */
    private List<SingleTouchView> stickers;


    /**
     * Active tool. The start methods, applyEdit and cancelEdit assign the field; setEditMode only
     * changes visibility.
     */
    private enum EditMode {
        INITIAL,//最初的状态
        FILTERTAG,
        PAINTTAG,
        STAMPTAG
    }

    private EditMode editMode = EditMode.INITIAL;

    /**
     * Records whether the first canvas touch after a mode change has been handled, so onTouch
     * hides the controls only once.
     */
    private enum TouchState {
        DIYMODESELECTION,//模式选择状态
        IMGDOODLE//图片涂抹状态
    }

    private TouchState touchState = TouchState.DIYMODESELECTION;
    private String picUrl;

    /**
     * Ratio extra, 1.0 when absent, passed to calcRatioRect to fit canvasArea.
     */
    private float ratio;
    /**
     * Request code used when opening ViewPic and when starting the GIF export task; the else
     * branch of onActivityResult handles its result.
     */
    private int pendingRequestCode = 1;

    private String picReferer;

	private String sourceFrom;

    /**
     * readIntentExtras must run before the branch below, since sourceFrom chooses between loading
     * picUrl synchronously through ImageLoader and loading the intent's data URI once the canvas
     * is laid out. stickers is created last, so the bringStickersToFront call inside setEditMode
     * sees null and skips.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.diy_layout);
        // Kept so anonymous listeners and adapters can reach a Context.
        this.context = this;
        findViews();

        readIntentExtras();
        Uri data = getIntent().getData();
        // The comic portrait path keeps image_top and image_bottom visible and does not resize the
        // canvas; every other source hides them and goes through loadImage.
        if(sourceFrom != null && sourceFrom.equals("ComicPortraitViewActivity")){
        	imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync(picUrl));
        }else{
        findViewById(R.id.image_top).setVisibility(View.GONE);
        findViewById(R.id.image_bottom).setVisibility(View.GONE);
        loadImage(data);
        }

        // One adapter backs both the paint color list and the filter list; its cells depend on
        // editMode and on effectIcons, which startPaint and startFilter replace.
        effectAdapter = new EffectAdapter();
        effectList.setAdapter(effectAdapter);
        filterList.setAdapter(effectAdapter);//用于filter的

        setEditMode(EditMode.INITIAL);
        // Created here so loadStampGroups can query the stored packages each time stamp mode
        // starts.
        stampRepository = new StampRepository(this.getApplicationContext());

        bindClickListeners();

        stickers = new ArrayList<SingleTouchView>();
    }

    /**
     * Clears adapters, icon arrays and sticker references, releases each StampGroup and recycles
     * the painting snapshot.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        packageAdapter = null;
        stampAdapter = null;
        effectAdapter = null;
        effectIcons = null;
        colorIds = null;
        filterConfig = null;

        if (stickers != null) {
            stickers.clear();
            stickers = null;
        }

        if (stampGroups != null) {
            for (int i = 0, n = stampGroups.size(); i < n; i++) {
                StampGroup g = stampGroups.get(i);
                g.release();
            }
            stampGroups.clear();
            stampGroups = null;
        }

        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }

    }

    /**
     * 绑定视图对象
     */
    private void findViews() {
        paintControlArea = (LinearLayout) findViewById(R.id.paintcontrolarea);//画笔控制区域
        filterArea = (LinearLayout) findViewById(R.id.filterarea);//滤镜控制区域
        stampControlArea = (LinearLayout) findViewById(R.id.stampcontrolarea);//贴纸控制区域
        stampGridArea = (LinearLayout) findViewById(R.id.stampgridarea);//贴纸表格view
        bottomBarArea = (LinearLayout) findViewById(R.id.bottombararea);//底栏区域
        titleBar = (RelativeLayout) findViewById(R.id.titlebar);//标题导航视图
        subtitleBar = (RelativeLayout) findViewById(R.id.subtitlebar);//二级标题导航视图
        imageView = (ImageView) findViewById(R.id.image);//图片视图
        filterSeekBar = (SeekBar) findViewById(R.id.filterAdjuster);//滤镜数值调节器
        // The seek bar starts at zero; FilterSeekListener forwards each later change to the
        // current filterAdjuster.
        filterSeekBar.setProgress(0);
        filterSeekBar.setOnSeekBarChangeListener(new FilterSeekListener());
        brushSeeker = (CustomerSeeker) findViewById(R.id.customerseeker);//更新画笔大小
        gpuImageView = (GPUImageView) findViewById(R.id.gpuimageview);
        paintingView = (PaintingView) findViewById(R.id.paintingview);
        canvasArea = (FrameLayout) findViewById(R.id.canvas);//贴纸区域
        titleText = (TextView) findViewById(R.id.diyoperationtitle);//操作标题
        stampGridView = (GridView) findViewById(R.id.stampgridView);
        effectList = (HorizontalListView) findViewById(R.id.horizontalScrollListView1);
        filterList = (HorizontalListView) findViewById(R.id.filterScrollview);
        packageList = (HorizontalListView) findViewById(R.id.packagelistview);
        finishButton = (Button) findViewById(R.id.finish_btn);
        downloadStampButton = (ImageButton) findViewById(R.id.downloadstamp);
    }

    /**
     * Sizing waits for a global layout, because canvasArea reports zero width and height before it
     * has been laid out. The listener unregisters itself first so the resize it triggers does not
     * run it again; the removal method is chosen by SDK level, since the newer name exists from
     * API 16.
     */
    private void loadImage(final Uri imageUri) {
        //get the size of camvasArea when it is ready.
        canvasArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @TargetApi(16)
            public void onGlobalLayout() {
                // The same LayoutParams instance is later set on paintingView, so both views end
                // up with identical width and height.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) canvasArea.getLayoutParams();
                //绘制完成后取消注册，以避免多次调用该方法
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    canvasArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    canvasArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int areaHeight = canvasArea.getHeight();
                int areaWidth = canvasArea.getWidth();

                // calcRatioRect gets ratio plus the measured height and width; the width and
                // height of its rect become the canvas size.
                Rect rect = ClipPhoteActivity.calcRatioRect(ratio, areaHeight, areaWidth);
                lp.width = rect.width();
                lp.height = rect.height();
                canvasArea.setLayoutParams(lp);
                canvasArea.invalidate();

                imageView.setImageURI(imageUri);
                // Adding MeasureSpec.EXACTLY to a non-negative size below 2^30 gives the same
                // value as makeMeasureSpec(size, EXACTLY), so the GL view is measured at exactly
                // the canvas size.
                gpuImageView.measure(lp.width + View.MeasureSpec.EXACTLY, lp.height + View.MeasureSpec.EXACTLY);
                paintingView.setLayoutParams(lp);

            }
        });
    }

    /**
     * Every result from this screen carries from=DIY; the caller of this method attaches the
     * output URI.
     */
    private Intent createResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("from", SOURCE_DIY);
        return intent;
    }

    /**
     * The snapshot leaves out GIF stickers, because captureCanvas hides them while rendering.
     */
    private void saveAndFinish() {
        Bitmap b = captureCanvas(canvasArea);

        // The portrait path shares the bitmap through the application object, writes a copy to
        // shareDIYPic.jpg on external storage, opens ViewPic and closes this screen.
        if(sourceFrom != null && sourceFrom.equals("ComicPortraitViewActivity")){
        	Intent intent = new Intent(context,ViewPic.class);
        	((BaseApplication)this.getApplication()).setShareBitmap(b);
        	  
      	  BitmapUtils2.saveToFile(b, Environment.getExternalStorageDirectory().getPath()+"/shareDIYPic.jpg");
        	
        	startActivityForResult(intent, pendingRequestCode);
        	finish();
        }else{
	        // With GIF stickers present, the background and the stickers go to exportGif, which
	        // works in a background task. Otherwise the JPEG is named by
	        // System.currentTimeMillis() and returned as RESULT_OK data.
	        if (stickers.size() > 0) {
	            exportGif(b, createResultIntent(), pendingRequestCode);
	        } else {
	            Intent result = createResultIntent();
	            Uri file = BitmapUtils2.saveToDir(b, SAVE_DIR, System.currentTimeMillis() + ".jpg");
	            result.setData(file);
	            setResult(RESULT_OK, result);
	            finish();
	        }
        }

    }

    /**
     * Shows the same confirmation that a first back press shows in onKeyDown.
     */
    private void confirmExit() {
        String msg = getString(R.string.exit_diy);
        showDialog(msg);
    }

    /**
     * Filter mode needs no undo, because startFilter renders into gpuImageView and never changes
     * imageView. In stamp mode collectStickers keeps GIF stickers and removes static ones,
     * discarding them. In paint mode the snapshot from startPaint is put back.
     */
    private void cancelEdit() {
        if (editMode == EditMode.STAMPTAG) {
            collectStickers();
        } else if (editMode == EditMode.PAINTTAG) {
            imageView.setImageBitmap(originalBitmap);
            canvasArea.invalidate();
        }
        setEditMode(EditMode.INITIAL);
        // setEditMode only swaps views, so the field is reset here.
        editMode = EditMode.INITIAL;
    }

    /**
     * Calls reset on each collected GIF sticker after applyEdit has flattened the canvas.
     */
    private void resetStickers() {
        for (int i = 0, n = stickers.size(); i < n; i++) {
            SingleTouchView stamp = stickers.get(i);
            stamp.reset();
        }
    }

    /**
     * In stamp mode, editing is switched off before the capture. Static stickers are then
     * flattened into bgbitmap and removed by collectStickers; collecting before capturing would
     * lose them. GIF stickers stay as live views.
     */
    private void applyEdit() {
        if (editMode == EditMode.STAMPTAG) {
            disableStickerEditing();
            Bitmap bgbitmap = captureCanvas(canvasArea);
            collectStickers();
            imageView.setImageBitmap(bgbitmap);
            resetStickers();
        } else if (editMode == EditMode.FILTERTAG) {
            // The GL view is measured again at its current size before capture. capture declares
            // InterruptedException, which is only printed, leaving imageView unchanged.
            try {
            	gpuImageView.measure(gpuImageView.getWidth() + View.MeasureSpec.EXACTLY, 
						gpuImageView.getHeight() + View.MeasureSpec.EXACTLY);
                Bitmap dst = gpuImageView.capture();
                imageView.setImageBitmap(dst);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

        } else if (editMode == EditMode.PAINTTAG) {
            // paintingView combines the image it was given in startPaint with the drawn strokes,
            // and the result replaces imageView's bitmap.
            Bitmap newBitmap = paintingView.combineImgWithMask();
            imageView.setImageBitmap(newBitmap);
            imageView.invalidate();
        }
        setEditMode(EditMode.INITIAL);
        editMode = EditMode.INITIAL;
    }

    /**
     * Each handler is wrapped in matching enter and exit trace calls; only the call between them
     * changes behaviour.
     */
    private void bindClickListeners() {
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                saveAndFinish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                confirmExit();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        findViewById(R.id.diycancelbtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                cancelEdit();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        findViewById(R.id.diyokbtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                applyEdit();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        findViewById(R.id.paint).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                startPaint();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        findViewById(R.id.stamp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                startStamp();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                startFilter();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Brush mode hides the width seeker and resets the width to DEFAULT_WIDTH (20).
        findViewById(R.id.brushpaint).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                paintingView.setMode(PaintingView.ModeEnum.BRUSH);
                brushSeeker.setVisibility(View.INVISIBLE);
                paintingView.setWidth(DEFAULT_WIDTH);
                updatePaintControls(paintingView.getMode());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Line paint shows the seeker at DEFAULT_WIDTH and starts with the first palette color,
        // which relies on startPaint having set colorIds.
        findViewById(R.id.linepaint).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                brushSeeker.setVisibility(View.VISIBLE);
                brushSeeker.setProgress(DEFAULT_WIDTH);
                paintingView.setMode(PaintingView.ModeEnum.PAINT);
                paintingView.setWidth(DEFAULT_WIDTH);
                paintingView.setLineColor(getResources().getColor(colorIds[0]));
                updatePaintControls(paintingView.getMode());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Erase shows the seeker and resets both the seeker and the eraser width to DEFAULT_WIDTH.
        findViewById(R.id.erase).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                brushSeeker.setVisibility(View.VISIBLE);
                paintingView.setMode(PaintingView.ModeEnum.ERASE);
                brushSeeker.setProgress(DEFAULT_WIDTH);
                paintingView.setWidth(DEFAULT_WIDTH);
                updatePaintControls(paintingView.getMode());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // Opens the download screen with REQUEST_STAMP_PICK; a RESULT_RELOAD answer rebuilds the
        // groups in onActivityResult.
        downloadStampButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, StampDownloadActivity.class);
                startActivityForResult(intent, REQUEST_STAMP_PICK);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Absent string extras stay null, and ratio falls back to 1.0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        sourceFrom = intent.getStringExtra("from");
        picUrl = intent.getStringExtra("picurl");
        picReferer = intent.getStringExtra("picReferer");
        ratio = intent.getFloatExtra("ratio", 1.0F);
    }

    /**
     * Serves two lists. With topLevel true it shows one cell per group with its cover, otherwise
     * one cell per sticker of group selectedGroup. getCount reads items, but the loaders and
     * lookups read stampGroups directly, so items must hold the same groups in the same order;
     * both come from stampGroups.toArray().
     */
    @NBSInstrumented
    class StampGridAdapter extends BaseAdapter {

        private boolean topLevel;
        private int selectedGroup = 0;
        /**
         * -1 highlights no cell.
         */
        private int selectedItem = -1;

        private Object[] items;

        private int gridItemLayout = R.layout.gridview_item_for_stamp;
        private int listItemLayout = R.layout.gridview_item_for_stamp;

        /**
         * Decodes previews for non-GIF cells at GIF_WIDTH by GIF_HEIGHT, 200 by 200.
         */
        GifLoader gifLoader;

        private class StampViewHolder {
            public GifMovieView gifView;
            public ImageView coverView;
        }

        public StampGridAdapter(boolean showTopLevel, Object[] items) {
            topLevel = showTopLevel;
            this.items = items;
            gifLoader = new GifLoader();
        }

        public void setItems(Object[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Returns 0 before any items are set. In grid mode a null resIds or files array also
            // gives 0; files is null when the package folder could not be listed.
            if (items == null) {
                return 0;
            }

            if (topLevel) {
                return items.length;
            } else {
                StampGroup g = (StampGroup) items[selectedGroup];
                if (g.builtIn) {
                    return g.resIds == null ? 0 : g.resIds.length;
                } else {
                    return g.files == null ? 0 : g.files.length;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StampViewHolder holder = null;

            // View holder pattern: a newly inflated cell stores its holder in its tag. Both layout
            // fields name the same resource, so any recycled cell fits either mode.
            if (convertView == null) {
                if (topLevel) {
                    convertView = getLayoutInflater().inflate(listItemLayout, parent, false);
                } else {
                    convertView = getLayoutInflater().inflate(gridItemLayout, parent, false);
                }

                holder = new StampViewHolder();
                holder.gifView = (GifMovieView) convertView.findViewById(R.id.image);
                holder.coverView = (ImageView) convertView.findViewById(R.id.cover);
                convertView.setTag(holder);
            } else {
                holder = (StampViewHolder) convertView.getTag();
            }

            // Each branch clears the other kind of content that a recycled cell may still hold
            // before loading the new one.
            if (isGif(position)) {
                holder.gifView.setImageDrawable(null);
                loadMovie(position, holder.gifView);
            } else {
                holder.gifView.setMovie(null);
                loadPreview(position, holder.gifView);
            }

            // Visibility is only set when it differs from the wanted state.
            int visibility = holder.coverView.getVisibility();
            if (selectedItem == position) {
                if (visibility != View.VISIBLE) {
                    holder.coverView.setVisibility(View.VISIBLE);
                }
            } else {
                if (visibility != View.INVISIBLE) {
                    holder.coverView.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        public void setSelectedGroup(int group) {
            selectedGroup = group;
        }

        public void setSelectedItem(int item) {
            selectedItem = item;
        }

        /**
         * pos selects the group: the cell index in the group list, or selectedGroup in the sticker
         * grid. Built-in groups resolve a drawable id, which at top level is the cover id parsed
         * from path; downloaded ones resolve a file path.
         */
        private void loadPreview(int position, GifMovieView iv) {
            int pos = 0;
            if (topLevel) {
                pos = position;
            } else {
                pos = selectedGroup;
            }
            StampGroup group = stampGroups.get(pos);
            if (group.builtIn) {
                int resId = topLevel ? Integer.parseInt(group.path) : group.resIds[position];
                gifLoader.loadGifResource(context, resId, iv, GIF_WIDTH, GIF_HEIGHT);
            } else {
                String path = topLevel ? group.path : group.files[position];
                gifLoader.loadGifPath(context, path, iv, GIF_WIDTH, GIF_HEIGHT);
            }
        }

        private void loadMovie(int position, GifMovieView iv) {
            int pos = 0;
            if (topLevel) {
                pos = position;
            } else {
                pos = selectedGroup;
            }
            StampGroup group = stampGroups.get(pos);
            if (group.builtIn) {
                int resId = topLevel ? Integer.parseInt(group.path) : group.resIds[position];
                iv.setMovieResource(resId);
            } else {
                String path = topLevel ? group.path : group.files[position];
                iv.setMoviePath(path);
            }
        }

        /**
         * For a built-in drawable, the resource's file name is fetched through TypedValue and
         * checked for ".gif". For files the path itself is checked. Both tests match the substring
         * anywhere in the string.
         */
        public boolean isGif(int position) {
            int pos = 0;
            if (topLevel) {
                pos = position;
            } else {
                pos = selectedGroup;
            }
            StampGroup group = stampGroups.get(pos);
            boolean gif = false;
            if (group.builtIn) {
                int resId = topLevel ? Integer.parseInt(group.path) : group.resIds[position];
                TypedValue value = new TypedValue();
                getResources().getValue(resId, value, true);
                gif = value.string.toString().indexOf(".gif") != -1;
            } else {
                String path = topLevel ? group.path : group.files[position];
                gif = path.indexOf(".gif") != -1;
            }
            return gif;
        }

        /**
         * Returns -1 for a downloaded sticker; the grid click handler then falls back to getPath2.
         */
        public int getResourceId(int position) {
            int pos = 0;
            if (topLevel) {
                pos = position;
            } else {
                pos = selectedGroup;
            }
            StampGroup group = stampGroups.get(pos);
            if (group.builtIn) {
                int resId = topLevel ? Integer.parseInt(group.path) : group.resIds[position];
                return resId;
            }
            return -1;
        }

        /**
         * Returns an empty string for built-in groups; the grid click handler calls it only after
         * getResourceId gave -1.
         */
        public String getPath2(int position) {
            int pos = 0;
            if (topLevel) {
                pos = position;
            } else {
                pos = selectedGroup;
            }
            StampGroup group = stampGroups.get(pos);
            if (!group.builtIn) {
                String path = topLevel ? group.path : group.files[position];
                return path;
            }
            return "";
        }

        /**
         * Decodes a static sticker at full size so it can be placed on the canvas.
         */
        public Bitmap decodeBitmap(int position) {
            Bitmap b = null;
            int pos = 0;
            if (topLevel) {
                pos = position;
            } else {
                pos = selectedGroup;
            }
            StampGroup group = stampGroups.get(pos);
            if (group.builtIn) {
                int resId = topLevel ? Integer.parseInt(group.path) : group.resIds[position];
                b = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), resId);
            } else {
                String path = topLevel ? group.path : group.files[position];
                b = NBSBitmapFactoryInstrumentation.decodeFile(path);
            }
            return b;
        }

    }

    /**
     * Resets touchState so the next canvas touch hides controls again. Each case sets visibility
     * for the bars, the three tool panels and the three layers, and brings the active layer to the
     * front; bringStickersToFront then raises the sticker views above it. Does not assign
     * editMode.
     */
    private void setEditMode(DiyActivity.EditMode editmode) {
        touchState = TouchState.DIYMODESELECTION;
        switch (editmode) {
            case INITIAL:
                bottomBarArea.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
                subtitleBar.setVisibility(View.INVISIBLE);
                filterArea.setVisibility(View.INVISIBLE);
                paintControlArea.setVisibility(View.INVISIBLE);
                stampControlArea.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
                imageView.bringToFront();
                paintingView.setVisibility(View.INVISIBLE);
                gpuImageView.setVisibility(View.INVISIBLE);
                break;
            case STAMPTAG:
                bottomBarArea.setVisibility(View.INVISIBLE);
                titleBar.setVisibility(View.INVISIBLE);
                subtitleBar.setVisibility(View.VISIBLE);
                filterArea.setVisibility(View.INVISIBLE);
                paintControlArea.setVisibility(View.INVISIBLE);
                stampControlArea.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                imageView.bringToFront();
                paintingView.setVisibility(View.INVISIBLE);
                gpuImageView.setVisibility(View.INVISIBLE);
                break;
            case PAINTTAG:
                bottomBarArea.setVisibility(View.INVISIBLE);
                titleBar.setVisibility(View.INVISIBLE);
                subtitleBar.setVisibility(View.VISIBLE);
                // The seeker is shown here; startPaint's later updatePaintControls call hides it
                // again for BRUSH or NONE.
                brushSeeker.setVisibility(View.VISIBLE);
                filterArea.setVisibility(View.INVISIBLE);
                paintControlArea.setVisibility(View.VISIBLE);
                stampControlArea.setVisibility(View.INVISIBLE);
                paintingView.setVisibility(View.VISIBLE);
                paintingView.bringToFront();
                imageView.setVisibility(View.VISIBLE);
                gpuImageView.setVisibility(View.INVISIBLE);
                break;
            case FILTERTAG:
                bottomBarArea.setVisibility(View.INVISIBLE);
                titleBar.setVisibility(View.INVISIBLE);
                subtitleBar.setVisibility(View.VISIBLE);
                filterArea.setVisibility(View.VISIBLE);
                paintControlArea.setVisibility(View.INVISIBLE);
                stampControlArea.setVisibility(View.INVISIBLE);
                gpuImageView.setVisibility(View.VISIBLE);
                gpuImageView.bringToFront();
                paintingView.setVisibility(View.INVISIBLE);
                // imageView is hidden while filtering, because gpuImageView shows the captured
                // canvas in its place.
                imageView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        bringStickersToFront();
    }

    /**
     * The null check covers the call from onCreate, where stickers does not exist yet. Only
     * collected GIF stickers are raised; stickers added since the last collect are not.
     */
    private void bringStickersToFront() {
        if (stickers != null) {
            for (int i = 0, n = stickers.size(); i < n; i++) {
                stickers.get(i).bringToFront();
            }
        }
    }

    /**
     * Called on the first canvas touch in a mode: it hides the sticker grid in stamp mode or the
     * width seeker in paint mode.
     */
    private void hideControls() {
        switch (editMode) {
            case STAMPTAG:
                stampGridArea.setVisibility(View.INVISIBLE);
                break;
            case PAINTTAG:
                brushSeeker.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * A tap on the canvas ends editing of every sticker. The paint touch listener is removed, and
     * the groups are read again from the repository each time stamp mode starts.
     */
    private void startStamp() {
        titleText.setText("贴纸");
        editMode = EditMode.STAMPTAG;
        setEditMode(editMode);
        canvasArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                disableStickerEditing();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        canvasArea.setOnTouchListener(null);
        loadStampGroups();
        bottomBarArea.setVisibility(View.INVISIBLE);
        stampControlArea.setVisibility(View.VISIBLE);
    }

    /**
     * A new filter replaces the current one when none is set or when its class differs. Picking
     * the same class again keeps the existing instance and its adjuster state. The seek bar shows
     * only when the adjuster reports the filter as adjustable. A null filter hides the bar and
     * clears currentFilter when one is set.
     */
    private void setFilter(GPUImageFilter filter) {
        if (currentFilter == null
                || (filter != null && !currentFilter.getClass().equals(filter.getClass()))) {
            currentFilter = filter;
            gpuImageView.setFilter(currentFilter);
            filterAdjuster = new FilterFactory.FilterAdjuster(currentFilter);
            findViewById(R.id.filterAdjuster).setVisibility(filterAdjuster.isAdjustable() ? View.VISIBLE
                    : View.INVISIBLE);
        } else if (filter == null) {
            findViewById(R.id.filterAdjuster).setVisibility(View.INVISIBLE);
            currentFilter = null;
        }
    }

    /**
     * The canvas is captured before setEditMode hides imageView, since an invisible imageView
     * would be left out of the snapshot.
     */
    private void startFilter() {
        titleText.setText("滤镜");
        editMode = EditMode.FILTERTAG;

        Bitmap b = captureCanvas(canvasArea);
        setEditMode(editMode);

        gpuImageView = (GPUImageView) findViewById(R.id.gpuimageview);
        gpuImageView.setImage(b);

        // Type 0 belongs to the first icon, and the list starts with that cell highlighted.
        GPUImageFilter filter = FilterFactory.createFilter(filterConfig.types.get(0));
        setFilter(filter);

        canvasArea.setOnTouchListener(null);

        // Nine icons; filterConfig.types and filterConfig.names must each have at least nine
        // entries, since list positions index both.
        effectIcons = new int[]{
                R.drawable.filter_origin,
                R.drawable.filter_contrast,
                R.drawable.filter_sepia,
                R.drawable.filter_grayscale,
                R.drawable.filter_vignet,
                R.drawable.filter_crosshatch,
                R.drawable.filter_kuwahara,
                R.drawable.filter_bulgedistortion,
                R.drawable.filter_glasssphere,
        };

        effectAdapter.setSelected(0);

        // Each pick builds a fresh filter, which setFilter ignores when its class is unchanged,
        // and then requests a redraw.
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                effectAdapter.setSelected(position);
                effectAdapter.notifyDataSetChanged();
                GPUImageFilter filter = FilterFactory.createFilter(filterConfig.types
                        .get(position));
                setFilter(filter);
                gpuImageView.requestRender();
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        effectAdapter.notifyDataSetChanged();
        bottomBarArea.setVisibility(View.INVISIBLE);
    }

    private class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // No adjuster exists until setFilter has created one, hence the check; the redraw is
            // requested either way.
            if (filterAdjuster != null) {
                filterAdjuster.setProgress(progress);
            }
            gpuImageView.requestRender();
        }

    }

    /**
     * selectedPosition starts at 10000, beyond either list used here (9 filters or 5 colors), so
     * no cell is highlighted until setSelected runs.
     */
    class EffectAdapter extends BaseAdapter {
        private int selectedPosition = 10000;

        @Override
        public int getCount() {
            return effectIcons == null ? 0 : effectIcons.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EffectViewHolder holder = null;

            // A recycled cell inflated for another mode is dropped, because the layouts differ and
            // nameView exists only in filter cells.
            if (convertView != null) {
                holder = (EffectViewHolder) convertView.getTag();
                if (holder.editMode != editMode) {
                    convertView = null;
                }
            }

            if (convertView == null) {
                int id;
                switch (editMode) {
                    case STAMPTAG:
                        id = R.layout.gridview_item_for_stamp;
                        break;
                    case PAINTTAG:
                        id = R.layout.item_list_horizontal_paint;
                        break;
                    case FILTERTAG:
                        id = R.layout.item_list_horizontal_filter;
                        break;
                    default:
                        id = R.layout.item_list_horizontal;
                        break;
                }

                convertView = getLayoutInflater().inflate(id, parent, false);
                holder = new EffectViewHolder();
                holder.editMode = editMode;
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.coverView = (ImageView) convertView.findViewById(R.id.cover);
                if (editMode == EditMode.FILTERTAG) {
                    holder.nameView = (TextView) convertView.findViewById(R.id.markname);
                }
                convertView.setTag(holder);
            } else {
                holder = (EffectViewHolder) convertView.getTag();
            }

            // The icon is set as the image view's background.
            holder.imageView.setBackgroundResource(effectIcons[position]);
            holder.imageView.invalidate();

            if (editMode == EditMode.FILTERTAG) {
                // Filter cells also show the filter name stored at the same index.
                holder.nameView.setText(filterConfig.names.get(position));
            }

            if (selectedPosition == position) {
                holder.coverView.setVisibility(View.VISIBLE);
            } else {
                holder.coverView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        public void setSelected(int position) {
            selectedPosition = position;
        }

        /**
         * editMode records the mode a cell was inflated for, which getView compares against the
         * current mode.
         */
        private class EffectViewHolder {
            public ImageView imageView;
            public ImageView coverView;
            public TextView nameView;

            EditMode editMode;
        }
    }

    /**
     * The snapshot includes static stickers. It is both the image to paint on and the undo point
     * for cancelEdit. The canvas gets this activity as its touch listener and loses the click
     * listener set in stamp mode.
     */
    private void startPaint() {
        originalBitmap = captureCanvas(canvasArea);
        imageView.setImageBitmap(originalBitmap);
        paintingView.setImageView(imageView);

        titleText.setText("画笔");
        editMode = EditMode.PAINTTAG;
        setEditMode(editMode);
        canvasArea.setOnTouchListener(this);
        canvasArea.setOnClickListener(null);

        effectIcons = new int[]{R.drawable.color_lightgreen,
                R.drawable.color_lightblue,
                R.drawable.color_pink,
                R.drawable.color_yellow,
                R.drawable.color_orange,
        };

        // Same order as effectIcons: five colors, one per icon.
        colorIds = new int[]{
                R.color.paint_light_green,
                R.color.paint_light_blue,
                R.color.paint_light_pink,
                R.color.paint_light_yellow,
                R.color.paint_light_orange,
        };

        // Width range 2 to MAX_WIDTH (50), starting at DEFAULT_WIDTH (20); the callback sends each
        // new width to paintingView.
        brushSeeker.setMinMax(2, MAX_WIDTH);
        brushSeeker.setProgress(DEFAULT_WIDTH);
        brushSeeker.setOnSetted(new CustomerSeeker.IOnSettedCallBack() {

            @Override
            public void onWidthSetted(int newWidth) {
                paintingView.setWidth(newWidth);
            }
        });

        
        effectAdapter.setSelected(0);
        // A color pick resets touchState, so the next canvas touch hides the seeker again, and
        // sets the line color from colorIds at the same index.
        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                touchState = TouchState.DIYMODESELECTION;
                effectAdapter.setSelected(position);
                effectAdapter.notifyDataSetChanged();
                paintingView.setLineColor(getResources().getColor(colorIds[position]));
                NBSEventTraceEngine.onItemClickExit();
            }

        });
        
        effectAdapter.notifyDataSetInvalidated();
        // Shows the controls that match paintingView's current mode, which persists from earlier
        // paint sessions.
        updatePaintControls(paintingView.getMode());
        bottomBarArea.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the seeker for PAINT and ERASE and the color area only for PAINT. NONE makes the area
     * INVISIBLE, which keeps its space, while BRUSH and ERASE use GONE.
     */
    private void updatePaintControls(PaintingView.ModeEnum mode) {
        switch (mode) {
            case NONE:
                brushSeeker.setVisibility(View.INVISIBLE);
                findViewById(R.id.scrollarea).setVisibility(View.INVISIBLE);
                break;
            case BRUSH:
                brushSeeker.setVisibility(View.INVISIBLE);
                findViewById(R.id.scrollarea).setVisibility(View.GONE);
                break;
            case PAINT:
                brushSeeker.setVisibility(View.VISIBLE);
                findViewById(R.id.scrollarea).setVisibility(View.VISIBLE);
                break;
            case ERASE:
                brushSeeker.setVisibility(View.VISIBLE);
                findViewById(R.id.scrollarea).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Checks every canvas child and changes only SingleTouchView instances.
     */
    private void disableStickerEditing() {
        for (int i = 0, n = canvasArea.getChildCount(); i < n; i++) {
            if (canvasArea.getChildAt(i) instanceof SingleTouchView) {
                SingleTouchView stamp = (SingleTouchView) canvasArea.getChildAt(i);
                stamp.setEditable(false);
            }
        }
    }

    /**
     * Appends every GIF sticker on the canvas not yet in stickers and removes every other sticker view.
     * After a removal, i and n step back so that the next child, now shifted into slot i, is still
     * checked.
     */
    private void collectStickers() {
        // Runs on cancel and after the capture in applyEdit; both times static stickers are
        // removed and GIF stickers are kept. The contains check keeps a sticker collected in an
        // earlier round from being added twice.
        int n = canvasArea.getChildCount();
        for (int i = 0; i < n; i++) {
            View view = canvasArea.getChildAt(i);
            if (view instanceof SingleTouchView) {
                if (((SingleTouchView) view).isGif()) {
                    if (!stickers.contains(view)) {
                        stickers.add((SingleTouchView) view);
                    }
                } else {
                    canvasArea.removeViewAt(i);
                    i--;
                    n--;
                }
            }
        }
    }

    /**
     * The output URI is set on result before the task starts, so the intent handed to the task
     * already names the file: SAVE_DIR, the millisecond time, then ".gif". The task also gets the
     * loading dialog, the background without GIF stickers, the sticker list and the request code.
     */
    private void exportGif(Bitmap background, Intent result, int requestCode) {

        File fileDir = new File(SAVE_DIR);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String fileName = SAVE_DIR + System.currentTimeMillis() + ".gif";
        result.setData(Uri.parse("file://" + fileName));

        LoadingDialog pd = new LoadingDialog(DiyActivity.this, false);
        pd.setMessage("文件生成中");
        GifExportTask task = new GifExportTask(pd, background, stickers, fileName,
                DiyActivity.this, result, requestCode);
        Integer[] params = new Integer[0];
        // AsyncTask instances are started through the instrumentation helper with an empty
        // parameter array; any other task calls execute directly.
        if (!(task instanceof AsyncTask)) {
            task.execute(params);
        } else {
            NBSAsyncTaskInstrumentation.execute((AsyncTask) task, params);
        }
    }

    /**
     * GIF stickers are hidden during the render and shown again afterwards, so the result holds
     * only the image layers and static stickers. Every other child has its drawing cache enabled
     * for the render and disabled afterwards.
     */
    private Bitmap captureCanvas(FrameLayout canvas) {
        for (int i = 0, n = canvas.getChildCount(); i < n; i++) {
            View v = canvas.getChildAt(i);
            if (v instanceof SingleTouchView && ((SingleTouchView) v).isGif()) {
                v.setVisibility(View.INVISIBLE);
            } else {
                canvas.getChildAt(i).setDrawingCacheEnabled(true);
            }
        }

        canvas.setDrawingCacheEnabled(true);
        // The result bitmap is built from the drawing cache before the next lines disable and
        // destroy that cache.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getDrawingCache());
        canvas.setDrawingCacheEnabled(false);
        canvas.destroyDrawingCache();

        for (int i = 0, n = canvas.getChildCount(); i < n; i++) {
            View v = canvas.getChildAt(i);
            if (v instanceof SingleTouchView && ((SingleTouchView) v).isGif()) {
                v.setVisibility(View.VISIBLE);
            } else {
                canvas.getChildAt(i).setDrawingCacheEnabled(false);
            }
        }

        return bitmap;
    }

    /**
     * The three built-in groups come first, so downloaded package i ends up at index 3 + i.
     * Built-in group paths hold a cover drawable id as a string, which the adapter parses back
     * with Integer.parseInt.
     */
    private void loadStampGroups() {
        StampPackage[] packages = stampRepository.loadPackages();
        if (stampGroups != null) {
            stampGroups.clear();
        }
        stampGroups = new ArrayList<StampGroup>();
        int n = packages.length;
        StampGroup emojis = new StampGroup(true, String.valueOf(R.drawable.egttxl), "恶搞贴图");
        emojis.resIds = new int[]{
                R.drawable.egttxl01, R.drawable.egttxl02, R.drawable.egttxl03,
                R.drawable.egttxl04, R.drawable.egttxl05, R.drawable.egttxl06,
                R.drawable.egttxl07, R.drawable.egttxl08, R.drawable.egttxl09,
                R.drawable.egttxl10, R.drawable.egttxl11, R.drawable.egttxl12,
                R.drawable.egttxl13, R.drawable.egttxl14, R.drawable.egttxl15,
                R.drawable.egttxl16, R.drawable.egttxl17, R.drawable.egttxl18,
                R.drawable.egttxl19, R.drawable.egttxl20, R.drawable.egttxl21,
                R.drawable.egttxl22, R.drawable.egttxl23
        };
        stampGroups.add(emojis);
        StampGroup girls = new StampGroup(true, String.valueOf(R.drawable.mmdxl), "萌萌哒");
        girls.resIds = new int[]{
                R.drawable.mmdxl01, R.drawable.mmdxl02, R.drawable.mmdxl03,
                R.drawable.mmdxl04, R.drawable.mmdxl05, R.drawable.mmdxl06,
                R.drawable.mmdxl07, R.drawable.mmdxl08, R.drawable.mmdxl09,
                R.drawable.mmdxl10, R.drawable.mmdxl11, R.drawable.mmdxl12,
                R.drawable.mmdxl13, R.drawable.mmdxl14, R.drawable.mmdxl15,
                R.drawable.mmdxl16, R.drawable.mmdxl17, R.drawable.mmdxl18};
        stampGroups.add(girls);
        StampGroup gifs = new StampGroup(true, String.valueOf(R.drawable.gifshow), "动画表情");
        gifs.resIds = new int[]{
                R.drawable.gif01, R.drawable.gif02, R.drawable.gif03,
                R.drawable.gif04, R.drawable.gif05, R.drawable.gif06,
                R.drawable.gif07, R.drawable.gif08, R.drawable.gif09,
                R.drawable.gif10, R.drawable.gif11
        };
        stampGroups.add(gifs);
        for (int i = 0; i < n; i++) {
            StampPackage pkg = packages[i];
            String path = pkg.path;
            StampGroup group = new StampGroup(false, path, pkg.title);
            // files is null when the package folder cannot be listed, which gives an empty grid.
            group.files = listFilePaths(pkg.dirPath);
            stampGroups.add(group);
        }

        // A new top-level adapter is built on each load, while the sticker grid adapter is reused
        // and refreshed in showStampGroup.
        packageAdapter = new StampGridAdapter(true, stampGroups.toArray());
        packageList.setAdapter(packageAdapter);
        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                packageAdapter.setSelectedItem(position);
                showStampGroup(position);
                packageAdapter.notifyDataSetChanged();
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        // Starts with group 0 highlighted and its grid open.
        packageAdapter.setSelectedItem(0);
        showStampGroup(0);
        packageAdapter.notifyDataSetChanged();
    }

    /**
     * The first call creates the grid adapter and its click handler. Later calls pass in the
     * current groups before switching selectedGroup, which keeps items in step with a rebuilt
     * stampGroups.
     */
    private void showStampGroup(int position) {
        if (stampAdapter == null) {
            stampAdapter = new StampGridAdapter(false, stampGroups.toArray());
            stampAdapter.setSelectedGroup(position);
            if (stampGridArea.getVisibility() == View.INVISIBLE) {
                stampGridArea.setVisibility(View.VISIBLE);
            }
            stampGridView.setAdapter(stampAdapter);
            stampGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    // Picking a sticker closes the grid and adds a new SingleTouchView as the
                    // canvas's last child; it joins stickers only when collectStickers runs.
                    stampAdapter.setSelectedItem(position);

                    stampGridArea.setVisibility(View.INVISIBLE);

                    stampAdapter.notifyDataSetChanged();
                    SingleTouchView imageView = new SingleTouchView(context);
                    // A GIF sticker is loaded from a drawable id when getResourceId returns one,
                    // otherwise from the file path; a static sticker is decoded to a bitmap.
                    if (stampAdapter.isGif(position)) {
                        int rid = stampAdapter.getResourceId(position);
                        if (rid != -1) {
                            imageView.setGif(rid);
                        } else {
                            imageView.setGif(stampAdapter.getPath2(position));
                        }
                    } else {
                        imageView.setImageBitamp(stampAdapter.decodeBitmap(position));
                    }


                    canvasArea.addView(imageView);
                    NBSEventTraceEngine.onItemClickExit();
                }
            });
        } else {
            stampAdapter.setItems(stampGroups.toArray());
            stampAdapter.setSelectedGroup(position);
            stampAdapter.notifyDataSetChanged();
            if (stampGridArea.getVisibility() == View.INVISIBLE) {
                stampGridArea.setVisibility(View.VISIBLE);
            }
        }

        ((TextView) findViewById(R.id.stamppackagetitle)).setText(stampGroups.get(position).title);
    }

    /**
     * Returns null when listFiles does, meaning dirPath could not be listed as a directory.
     * Otherwise it keeps only regular files, in the unspecified listFiles order, each built as
     * dirPath + separator + name.
     */
    private String[] listFilePaths(String dirPath) {
        File dir = new File(dirPath);
        File[] filePaths = dir.listFiles();
        List<String> pathList = new ArrayList<String>();
        if (filePaths != null) {
            for (File file : filePaths) {
                if (file.isFile()) {
                    pathList.add(dirPath + File.separator + file.getName());
                }
            }
            String[] paths = pathList.toArray(new String[pathList.size()]);
            return paths;
        }
        return null;
    }

    /**
     * Request code 2 comes from the stamp download screen, since REQUEST_CODE_EXTRA equals
     * REQUEST_STAMP_PICK; a RESULT_RELOAD answer reloads the groups. Any other request code, such
     * as pendingRequestCode, closes this screen when the result code equals 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EXTRA) {
            if (resultCode == RESULT_RELOAD) {
                loadStampGroups();
            }
        } else {
            if (resultCode == REQUEST_CODE_EXTRA) {
                finish();
            }
        }
    }

    /**
     * A new dialog is built on each call; its confirm button dismisses it and finishes the
     * activity.
     */
    private void showDialog(String msg) {
        dialog = new CommonDialog(this, msg, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        dialog.show();
    }

    /**
     * A first back press shows the exit confirmation and returns false without calling super.
     * Other keys and repeated back events go to super. An exception is printed and false is
     * returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                String msg = getString(R.string.exit_diy);
                showDialog(msg);
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return handled;
    }

    /* 触屏监听 */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN matters: the first one after a mode change or color pick hides the
        // controls and switches to IMGDOODLE, so later touches leave them alone. Returning true
        // keeps canvasArea as the target for the rest of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchState == TouchState.DIYMODESELECTION) {//切换为涂鸦模式
                    hideControls();
                    touchState = TouchState.IMGDOODLE;
                }
                break;
        }
        return true;
    }
}
