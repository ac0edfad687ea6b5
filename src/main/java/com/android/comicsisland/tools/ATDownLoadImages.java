/*
 * Downloads an image for a URL on a background thread and, when done, sets it as the background of
 * a weakly held ImageView. When external storage is mounted, the bytes are first saved to a file
 * under /VisitActivity/ named by the MD5 of the URL, and the drawable is decoded from that file.
 * Otherwise the drawable is decoded straight from the network stream. A cached file is reused on
 * later calls, and a partial file is deleted if copying fails.
 */
package com.android.comicsisland.tools;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.android.comicsisland.utils.CommonUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

/** 根据URL下载图片等缓存数据的异步任务类*/
public class ATDownLoadImages extends AsyncTask<String,Integer,Drawable>{

	
	/**
	 * Weak, so a task that outlives its view does not keep the view alive; it is null after the
	 * no-arg constructor, and then nothing is shown.
	 */
	private WeakReference<ImageView> imagePre;
	
	public ATDownLoadImages(){}
	
	public ATDownLoadImages(ImageView iv){
		
		imagePre = new WeakReference<ImageView>(iv);
		
	}
	
	@Override
	protected Drawable doInBackground(String... params) {
		
		return getBitmapFromUrl(params[0]);
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
	
	
	@Override
	protected void onPostExecute(Drawable result) {
		
		if(imagePre!=null){
			
			ImageView iv = imagePre.get();
			
			if(iv!=null){
				
				if(result!=null){
				
					iv.setBackgroundDrawable(result);
					
				}
				
			}
			
		}
	}
	
	
	/** 根据URL获取图片*/
	private Drawable getBitmapFromUrl(String url) {
		
		Drawable drawable = null;
		try {
			
			URL imageUrl = new URL(url);
			
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				
				// 先缓存到SD卡，再从缓存文件载入
				File file = new File(Environment.getExternalStorageDirectory()+
						"/VisitActivity/"+CommonUtils.md5(url.getBytes()));
				
				if(!file.exists()){
					
					InputStream is = (InputStream)imageUrl.getContent();
					
					DataInputStream dis = new DataInputStream(is);
					
					FileOutputStream fos = null;
					
					boolean complete = false;
					
					try {
					fos = new FileOutputStream(file);
					
					byte[] buffer = new byte[1024];
					
					int byteread = 0;
					
					while((byteread=dis.read(buffer))!=-1){
						
						fos.write(buffer, 0, byteread);
						
					}
					
					fos.close();
					complete = true;
					} finally {
						// Deletes an incomplete file so a later call does not take it for a cached
						// image.
						if(!complete){
							if(fos!=null){
								try {
									fos.close();
								} catch (IOException ignored) {
								}
							}
							file.delete();
						}
						dis.close();
					}
					
					// Recursive call: the file now exists, so this pass takes the load-from-file
					// branch below.
					drawable = getBitmapFromUrl(url);
					
					return drawable;
				}
				
				FileInputStream fis = new FileInputStream(file);
				try {
					drawable = Drawable.createFromStream(fis, "src");
				} finally {
					fis.close();
				}
			
			}else{
				
				drawable = Drawable.createFromStream((InputStream)imageUrl.getContent(), "src");
				
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return drawable;
	}

}
