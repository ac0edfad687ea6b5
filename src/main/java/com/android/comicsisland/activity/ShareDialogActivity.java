/*
 * PLATFORMS and PLATFORM_BUTTONS are parallel arrays: button i stands for platform i, and the
 * choice is kept 1-based in platformType. Each click first updates which platform button looks
 * selected, then send, cancel or save-picture acts. Sending builds the Umeng share from the edited
 * text and adds the picture when picurl is present. Saving loads the picture through the image
 * loader and inserts it into the media store.
 */
package com.android.comicsisland.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * The share sheet of a book or a comic page: the message (msg) can be edited, a platform picked
 * and the share sent; a page's picture (picurl) goes with it and can be saved to the album.
 */
public class ShareDialogActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Must keep the same order and length as PLATFORM_BUTTONS, because share() indexes this array
	 * with platformType - 1.
	 */
	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ,
			SHARE_MEDIA.RENREN, SHARE_MEDIA.WEIXIN_CIRCLE };
	private static final int[] PLATFORM_BUTTONS = { R.id.platform_btn1, R.id.platform_btn2, R.id.platform_btn3,
			R.id.platform_btn4, R.id.platform_btn5 };

	/** The platform picked: 1 to 5, the order of the platform buttons. */
	public int platformType = 1;
	private EditText contentEdit;
	private String picUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		contentEdit = (EditText) findViewById(R.id.contentEdit);
		contentEdit.setText(getIntent().getStringExtra("msg"));
		picUrl = getIntent().getStringExtra("picurl");
		for (int button : PLATFORM_BUTTONS) {
			findViewById(button).setOnClickListener(this);
		}
		findViewById(R.id.sendBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
		View savePicButton = findViewById(R.id.save_pic);
		// Hidden when no picture address was passed, which matches share(): it attaches an image
		// only when the address is present.
		savePicButton.setVisibility(TextUtils.isEmpty(picUrl) ? View.GONE : View.VISIBLE);
		savePicButton.setOnClickListener(this);
		// The first button starts selected to match the initial platformType of 1.
		findViewById(PLATFORM_BUTTONS[0]).setSelected(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		for (int i = 0; i < PLATFORM_BUTTONS.length; i++) {
			// Example: a tap on the third platform button leaves only that button selected and
			// sets platformType to 3, which share() maps to PLATFORMS[2].
			findViewById(PLATFORM_BUTTONS[i]).setSelected(PLATFORM_BUTTONS[i] == id);
			if (PLATFORM_BUTTONS[i] == id) {
				platformType = i + 1;
			}
		}
		if (id == R.id.sendBtn) {
			share();
		} else if (id == R.id.cancelBtn) {
			finish();
		} else if (id == R.id.save_pic) {
			savePicture();
		}
	}

	private void share() {
		SHARE_MEDIA media = PLATFORMS[platformType - 1];
		UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
		service.setShareContent(contentEdit.getText().toString());
		if (!TextUtils.isEmpty(picUrl)) {
			service.setShareMedia(new UMImage(this, picUrl));
		}
		service.postShare(this, media, new ShareResultListener(this, media));
	}

	private void savePicture() {
		imageLoader.loadImage(picUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					// The image is stored under the title "ComicIsland" with no description; when
					// the loader returns no bitmap, nothing is saved and no toast appears.
					MediaStore.Images.Media.insertImage(getContentResolver(), loadedImage, "ComicIsland", null);
					Toast.makeText(ShareDialogActivity.this, R.string.share_dialog_saved, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
