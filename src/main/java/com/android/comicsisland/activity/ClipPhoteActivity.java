/*
 * Lets the user choose a crop frame shape over an image and returns the cropped result. The image
 * is loaded from the fixed tempImagePath, and the crop is saved back to that same path. The
 * intent's data URI and the chosen ratio go back in the result. A selected ratio flows into the
 * ratio field, TouchImageView, ClipView and applyRatio, which sizes the frame with calcRatioRect
 * and zooms the image to cover it. The first applyRatio waits for layout so the view has a size.
 */
package com.android.comicsisland.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.comicsisland.utils.BitmapUtils2;
import com.android.comicsisland.viewpager.TouchImageView;
import com.android.comicsisland.widget.ClipView;
import com.android.comicsisland.widget.HorizontalListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

@NBSInstrumented
public class ClipPhoteActivity extends BaseActivity implements View.OnClickListener {

    private TouchImageView imageView;
    private ClipView clipView;

    RatioAdapter ratioList;
    private String[] ratioLabels = { "1:1", "16:9", "4:3", "9:16", "3:4" };
    /**
     * Indexed in step with ratioLabels; calcRatioRect treats each value as frame height over
     * width, so 16/9f, about 1.78, gives a frame taller than it is wide.
     */
    private float[] ratioValues = { 1, 16 / 9f, 4 / 3f, 9 / 16f, 3 / 4f };

    int defaultRatioIndex = 1;
    int minIndex = 0;
    int maxIndex = 0;

    int[] indexRange = {minIndex, defaultRatioIndex };

    /**
     * Starts at 1.0f to match the 1:1 entry selected in onCreate; rotation reuses it and Next
     * returns it as the "ratio" extra.
     */
    private float ratio = 1.0f;

    private Uri imageUri;
    /**
     * Both the source loadImage reads and the target Next saves to, so confirming overwrites the
     * input file.
     */
    public String tempImagePath = Environment.getExternalStorageDirectory().getPath()+"/temp.jpg";

    private Bitmap bitmap;

    private HorizontalListView ratioListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_photo);
        // Only carried into the result intent; the image itself comes from tempImagePath.
        imageUri = getIntent().getData();
        loadImage();
        ratioListView = (HorizontalListView) findViewById(R.id.horizontalScrollListView1);
        ratioList = new RatioAdapter();
        ratioListView.setAdapter(ratioList);

        // 初始化 1:1
        ratioList.setSelectedPosition(0);
        // 调整默认比例
		imageView.setAspect(ratioValues[0]);
		// The views have no size yet, so only the ratio is set here; the frame rectangle and the
		// zoom wait for the layout callback.
		clipView.setRatio(ratioValues[0]);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(16)
            @Override
            public void onGlobalLayout() {
				// Removing itself first makes applyRatio run once, after the first layout gives
				// imageView a non-zero size; the newer removal method exists only from API 16,
				// hence the branch.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				else
					imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 加载完成后显示默认比例
                applyRatio(ratioValues[0]);
            }
        });

        ratioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Keeps the highlight, the ratio field, both views and the zoom in step;
                // notifyDataSetChanged rebinds the labels so only the tapped one is highlighted.
                ratioList.setSelectedPosition(position);
                ratio = ratioValues[position];
                imageView.setAspect(ratio);
                clipView.setRatio(ratio);
                applyRatio(ratio);
                clipView.invalidate();
                ratioList.notifyDataSetChanged();
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        ratioList.notifyDataSetChanged();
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
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void loadImage() {
        imageView = (TouchImageView) findViewById(R.id.imageView);
        clipView = (ClipView) findViewById(R.id.clipview);
        bitmap = BitmapUtils2.loadBitmap(tempImagePath,this,false);
        // On a null bitmap a dialog is shown, and the screen closes only when OK is pressed.
        if (bitmap != null){
            imageView.setImageBitmap(bitmap);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("获取图片失败");
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ClipPhoteActivity.this.finish();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Back is consumed and closes without setting a result; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.rotate:
                if (bitmap != null && imageView != null) {
                    // Both the view's rotation and the bitmap pixels turn 90 degrees; the new
                    // bitmap has width and height swapped, so applyRatio recomputes the zoom for
                    // the unchanged frame.
                    imageView.setRota(90);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    imageView.setImageBitmap(bitmap);
                    applyRatio(ratio);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.next:
                // The clip follows the image view's current pan and zoom; the result carries only
                // the URI and the ratio, and the cropped pixels exist only in the file at
                // tempImagePath.
                BitmapUtils2.saveBitmap(getClippedBitmap(), tempImagePath);
                Intent intent = new Intent();
                intent.setData(imageUri);
                intent.putExtra("ratio", ratio);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private Bitmap getClippedBitmap() {
        Bitmap b = imageView.clip();
        return b;
    }

    /**
     * Keeps the bitmap's width-to-height aspect and spans the box width if the bitmap is
     * relatively wider, otherwise the box height; note that box height comes before box width in
     * the parameters. A 2000x1000 bitmap (2.0) in a 1080-wide, 1500-high box (0.72) gives
     * 1080x540.
     */
    public static Rect calcFitRect(int bmpW, int bmpH, int boxH, int boxW) {
        float bmp = 1.0f * bmpW / bmpH;
        float box = 1.0f * boxW / boxH;
        if (bmp > box) {
            return new Rect(0, 0, boxW, (int) (boxW / bmp));
        } else {
            return new Rect(0, 0, (int) (boxH * bmp), boxH);
        }

    }

    /**
     * Returns the largest rectangle of the given height-to-width ratio inside the box, anchored at
     * the origin; ratios up to 0.01 above boxH/boxW use the width-bound branch. In a 1080-wide,
     * 1500-high box, ratio 1 gives 1080x1080, and 16/9f, being above 1.39, gives height 1500 and
     * width 843.
     */
    public static Rect calcRatioRect(float ratio, int boxH, int boxW) {
        if (ratio - 1.0f * boxH / boxW > 0.01f) {
            return new Rect(0, 0, (int) (boxH / ratio), boxH);
        } else {
            return new Rect(0, 0, boxW, (int) (boxW * ratio));
        }
    }

    /***
     * 根据给定的比例，初始化剪切框的位置，和缩放后图片
     */
    private void applyRatio(float ratio) {

        int boxH = imageView.getHeight();
        int boxW = imageView.getWidth();

        // Set on both views before the bitmap check, so the frame is shown even when the failure
        // dialog follows.
        Rect Rect = calcRatioRect(ratio, boxH, boxW);
        clipView.setRect(Rect);
        imageView.setClipRect(Rect);

        if (bitmap == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("图片处理失败，请重新选择！");
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ClipPhoteActivity.this.finish();
                }
            });
            builder.create().show();
            return;
        }

        int bmpW = bitmap.getWidth();
        int bmpH = bitmap.getHeight();
        Rect bmp;
        float bmpRatio = 1.0f * bmpH / bmpW;

        // A bitmap smaller than the box in both dimensions counts at its pixel size; otherwise it
        // counts at the largest fit of its shape in the box, using the same height-over-width
        // convention as the frame.
        if (bmpH < boxH && bmpW < boxW) {
            bmp = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            bmp = calcRatioRect(bmpRatio, boxH, boxW);
        }

        float w = Rect.width() * 1.0f / bmp.width();
        float h = Rect.height() * 1.0f / bmp.height();

        // The larger factor makes the image cover the frame in both directions: a 1:1 frame of
        // 1080x1080 and a 2000x1000 bitmap fitted as 1080x540 give factors 1 and 2, so the zoom is
        // 2.
        float o = w > h ? w : h;
        imageView.setZoom(o);
    }

    class RatioAdapter extends BaseAdapter {

        /**
         * A value outside 0 to 4 highlights no label; onCreate sets 0 right after attaching the
         * adapter.
         */
        private int selected = 10000;

        @Override
        public int getCount() {
            return ratioLabels.length;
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
            ViewHolder holder;
            // A new row stores its TextView in a ViewHolder tag, and a reused row reads it back;
            // the colour is reset on every bind so a recycled row drops an old highlight.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_list_plaintext, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.label);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(ratioLabels[position]);
            if (selected == position) {
                holder.label.setTextColor(Color.rgb(0xe7, 0x37, 0x0c));
            } else {
                holder.label.setTextColor(Color.WHITE);
            }
            return convertView;
        }

        public void setSelectedPosition(int position) {
            selected = position;
        }

        private class ViewHolder {
            public TextView label;
        }
    }
}
