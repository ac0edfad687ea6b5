/*
 * Shows a full-width sheet at the bottom of the screen for choosing a camera shot or a gallery
 * image, then routes the result onward. Request codes 1 to 4 tell camera, gallery, crop and DIY
 * crop results apart in onActivityResult. For callers marked "ComicDIYHomeActivity", the image is
 * decoded into temp.jpg on external storage and sent to ClipPhoteActivity; the crop result is
 * reread from temp.jpg, inserted into MediaStore and forwarded to DiyActivity. Other callers get
 * the image URI forwarded straight to PhotoUploader with the community extras, and this screen
 * finishes.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.Toast;

import com.android.comicsisland.utils.BitmapUtils2;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**图片发布选择拍照或者图库 dialog
 * @ClassName PhotoUploaderDialog
 */
@NBSInstrumented
public class PhotoUploaderDialog extends BaseActivity implements View.OnClickListener {

	/**
	 * Built once when the class loads; it names the same temp.jpg that openCamera,
	 * handleCameraResult and startClip use.
	 */
	private final static String tempImageUri = "file://" + Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
	private Uri tempUri;
	private Button cameraButton, pictureButton, cancelButton;
	private String from,communityId,communitySectionId,toAllDiscuss;
	/**
	 * Distinct values so onActivityResult can tell which launched screen is answering.
	 */
	private int requestCamera = 1, requestPicture = 2, requestCrop = 3 , requestDiyCrop = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photouploader_dialog);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.getWindow().setGravity(Gravity.BOTTOM);
		Intent intent =getIntent();
		from = intent.getStringExtra("from");
		communityId = intent.getStringExtra("communityid");
		communitySectionId = intent.getStringExtra("communitysectionid");
		toAllDiscuss = intent.getStringExtra("toalldiscuss");
		initViews();
	}

	private void initViews() {
		tempUri = Uri.parse(tempImageUri);
		cameraButton = (Button) findViewById(R.id.mBtn_camera);
		cancelButton = (Button) findViewById(R.id.mBtn_cancel);
		pictureButton = (Button) findViewById(R.id.mBtn_picture);
		cameraButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
	}

	private void openCamera() {    
		// Checked first because the camera is told to write its picture onto external storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			try { 
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				File file = new File(Environment.getExternalStorageDirectory().getPath(), "temp.jpg");
				Uri myuri =Uri.fromFile(file);
				intent.putExtra("orientation", 0);
				// With EXTRA_OUTPUT the camera app writes the full picture to temp.jpg and the
				// result intent may carry no data, so the camera result is read from the file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, myuri);    
				startActivityForResult(intent, requestCamera);    
			} catch (ActivityNotFoundException e) {       
				// Thrown when no app handles ACTION_IMAGE_CAPTURE; the dialog stays open.
				Toast.makeText(this, getString(R.string.no_path), Toast.LENGTH_LONG).show();    
			}   
		} else {       
			Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();  
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBtn_picture:
			try {
				// If no picker can be started, the exception is only printed and the dialog stays
				// open.
				startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestPicture);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.mBtn_camera:
			openCamera();
			break;
		case R.id.mBtn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called only for RESULT_OK results. For requestCamera it inserts whatever
	 * temp.jpg holds into MediaStore.
	 */
	public void handleCameraResult(int requestCode){
		Uri imageUri = null;    
		if(requestCode == requestCamera){
			File sdTempFile = new File(Environment.getExternalStorageDirectory()+"/temp.jpg");
			try {   
				String path =  sdTempFile.getAbsolutePath();
				// insertImage copies the file into MediaStore and returns a content URI string, or
				// null on failure; a missing temp.jpg throws FileNotFoundException instead,
				// leaving imageUri null.
				String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), path, null,null);
				if (inserted != null)
					imageUri = Uri.parse(inserted); 
			}catch (FileNotFoundException e) {   
				e.printStackTrace();
			}
			// DIY callers crop first: startClip with mode 0 decodes temp.jpg itself, and the crop
			// answer returns as requestCrop. Nothing happens if storage is unmounted or the insert
			// gave no URI.
			if(from!=null&&from.equals("ComicDIYHomeActivity")){
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if(imageUri!=null)
						startClip(imageUri, requestCrop, 0);
				}
			}else{
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = null;
					if(from!=null&&from.equals("ComicDIYHomeActivity")){
						intent = new Intent(this,DiyActivity.class);
					}else{
						intent = new Intent(this,PhotoUploader.class);
					}
					intent.putExtra("communityid", communityId);
					if(!TextUtils.isEmpty(communitySectionId)){
						intent.putExtra("communitysectionid", communitySectionId);
					}
					intent.putExtra("toalldiscuss", toAllDiscuss);
					// The MediaStore content URI goes out with from "camera", which PhotoUploader
					// resolves through the DATA column; a failed insert sends null data.
					intent.setData(imageUri);
					intent.putExtra("from", "camera");
					startActivity(intent);
					finish();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
		super.onActivityResult(requestCode, resultCode, data);
		
		// Kept before the data check, so camera handling does not depend on data.
		if (resultCode == Activity.RESULT_OK) {
			handleCameraResult(requestCode);
		}

		try {
			// A canceled or failed pick, camera shot or crop falls through here untouched, leaving
			// the dialog open.
			if (resultCode == Activity.RESULT_OK && data != null) {
				if (requestCode == requestPicture) {
					Uri imageUri = null;
					if(from!=null&&from.equals("ComicDIYHomeActivity")){
						// Mode 1 decodes the picked URI itself before cropping; the answer comes
						// back as requestDiyCrop.
						startClip(data.getData(), requestDiyCrop, 1);
					}else{
						imageUri = data.getData(); // get the image's uri
						Intent intent = null;
						if(from!=null&&from.equals("ComicDIYHomeActivity")){
							intent =new Intent(this, DiyActivity.class);
						}else{
							intent =new Intent(this, PhotoUploader.class);
						}
						intent.putExtra("communityid", communityId);
						if(!TextUtils.isEmpty(communitySectionId)){
							intent.putExtra("communitysectionid", communitySectionId);
						}
						intent.putExtra("toalldiscuss", toAllDiscuss);
						intent.setData(imageUri);
						// "picture" makes PhotoUploader query this URI for its file path.
						intent.putExtra("from", "picture");
						startActivity(intent);
						finish();
					}
				}
				if (requestCode == requestCrop) {
					Bitmap bitmap = null;
					Uri newUri = null;
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Log.i("TestFile","SD card is not avaiable/writeable right now.");
						return;
					}
					// The crop result is read back from temp.jpg through tempUri, not from data,
					// then stored in MediaStore so the next screen gets a content URI.
					bitmap = loadBitmap(tempUri);
					String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
					newUri = Uri.parse(path); // get the image's uri
					Intent intent = null;
					if(from!=null&&from.equals("ComicDIYHomeActivity")){
						intent =new Intent(this, DiyActivity.class);
					}else{
						intent =new Intent(this, PhotoUploader.class);
					}
					intent.putExtra("communityid", communityId);
					if(!TextUtils.isEmpty(communitySectionId)){
						intent.putExtra("communitysectionid", communitySectionId);
					}
					intent.putExtra("toalldiscuss", toAllDiscuss);
					intent.setData(newUri);
					intent.putExtra("from", "camera");
					startActivity(intent);
					finish();
				}
				if (requestCode == requestDiyCrop) {
					Intent intent =new Intent(this, DiyActivity.class);
					Bitmap bitmap = null;
					bitmap = loadBitmap(tempUri);
					String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
					Uri newUri = Uri.parse(path); // get the image's uri
					intent.setData(newUri);
					intent.putExtra("communityid", communityId);
					if(!TextUtils.isEmpty(communitySectionId)){
						intent.putExtra("communitysectionid", communitySectionId);
					}
					intent.putExtra("toalldiscuss", toAllDiscuss);
					// The crop screen may return a ratio; 1 is used when it is absent.
					float ratio = data.getFloatExtra("ratio", 1);
					intent.putExtra("from", "picture");
					intent.putExtra("ratio", ratio);
					startActivity(intent);
					finish();
				}
			}
		} catch (Exception e) {
			// Any exception in these branches is only printed; when it comes before startActivity,
			// the dialog stays open.
			e.printStackTrace();
		}
	}
    
	/**
	 * start Clip activity
	 * 
	 * @param uri
	 * @param requestCode
	 * @param decodeMode 1 decodes from the uri, otherwise from the temp file
	 */
	public void startClip(Uri uri, int requestCode,int decodeMode) {
		Bitmap bitmap=null;
		String path = Environment.getExternalStorageDirectory().getPath()+"/temp.jpg";
		if(decodeMode == 1){
			bitmap =BitmapUtils2.decodeUri(uri,this,true);
		}else{
			bitmap = BitmapUtils2.decodeFile(path,this,true);
		}
		// A null bitmap means decoding failed; the user is told and no crop screen is started.
		if (bitmap==null) {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("解码图片失败(图片尺寸过大)");
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}else{
			// Overwrites temp.jpg with the decoded bitmap before cropping, so in mode 1 the picked
			// image replaces any earlier camera file.
			BitmapUtils2.saveBitmap(bitmap, path);
			Intent intent = new Intent(this, ClipPhoteActivity.class);  
	        // The crop screen still receives the original URI as its data.
	        intent.setData(uri);
			startActivityForResult(intent, requestCode);
		}
	}
	
	private Bitmap loadBitmap(Uri imageUri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(imageUri);
			// decodeStream returns null for data it cannot decode, and a missing file leaves the
			// result null as well.
			bitmap = NBSBitmapFactoryInstrumentation.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
