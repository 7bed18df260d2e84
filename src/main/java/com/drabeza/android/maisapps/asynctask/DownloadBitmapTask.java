/*
 * Loads one image into an ImageView on a background thread. It first looks for a file in the app
 * cache directory named by the MD5 hex of the URL, and otherwise downloads the image from the
 * network and saves it there for later runs. An optional post-processor is applied after loading.
 * An optional shared map then receives a weak reference to the final bitmap, keyed by the plain
 * URL. The result is shown in onPostExecute only when it is non-null, so cancelled or failed loads
 * leave the view as it was.
 */
package com.drabeza.android.maisapps.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.drabeza.android.maisapps.util.ImagePostProcessor;
import com.drabeza.android.maisapps.util.ImageUtil;
import com.drabeza.android.maisapps.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.shiro.crypto.hash.Md5Hash;

public class DownloadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
	
	
	private static final String LOGTAG = DownloadBitmapTask.class.getName();
	
	
	private Context context;
	private ImageView view;
	/**
	 * Shared with the caller and keyed by the URL string, not by the hash. Weak references let the
	 * bitmaps be collected when nothing else holds them, so an entry's get() can later return
	 * null.
	 */
	private Map<String, WeakReference<Bitmap>> bitmapCache;
	private ImagePostProcessor imagePostProcessor;
	
	
	
	/**
	 * The constructors differ only in which of the optional cache and post-processor they set. The
	 * others stay null, and the matching steps in doInBackground are skipped.
	 */
	public DownloadBitmapTask(Context context, ImageView view) {
		this.view = view;
		this.context = context;
	}
	
	public DownloadBitmapTask(Context context, ImageView view,
			Map<String, WeakReference<Bitmap>> bitmapCache) {
		this.view = view;
		this.context = context;
		this.bitmapCache = bitmapCache;
	}

	public DownloadBitmapTask(Context context, ImageView view,
			ImagePostProcessor imagePostProcessor) {
		this.view = view;
		this.context = context;
		this.imagePostProcessor = imagePostProcessor;
	}
	
	public DownloadBitmapTask(Context context, ImageView view,
			ImagePostProcessor imagePostProcessor,
			Map<String, WeakReference<Bitmap>> bitmapCache) {
		this.view = view;
		this.context = context;
		this.imagePostProcessor = imagePostProcessor;
		this.bitmapCache = bitmapCache;
	}
	
	
	@Override
	protected Bitmap doInBackground(String... url) {
		Bitmap bitmap = null;
		
		String imageKey = new Md5Hash(url[0]).toHex();
		
		if (!this.isCancelled()) {
			File appCacheDir = context.getCacheDir();
			
			// Checa se imagem já não foi baixada
			File cachedBitmapFile = new File(appCacheDir, imageKey);
			if (cachedBitmapFile.exists()) {
				// Decoding is sampled down toward the view's layout width and height, so the view
				// must already have layout params when the task runs.
				bitmap = ImageUtil.decodeSampledBitmapFromFile(cachedBitmapFile.getAbsolutePath(), 
						view.getLayoutParams().width, view.getLayoutParams().height);
				
				if (imagePostProcessor != null) {
					bitmap = imagePostProcessor.applyPostProcess(bitmap);
				}
				
				if (bitmapCache != null) {
					bitmapCache.put(url[0], new WeakReference<Bitmap>(bitmap));
				}
			} else {
				
				// Rechecked before opening the connection, so a task cancelled while the cache was
				// being checked does not start a download.
				if (this.isCancelled()) {
					return null;
				}
				
				// Baixa a imagem
				try {
					HttpURLConnection httpConnection = (HttpURLConnection) new URL(url[0]).openConnection();
					httpConnection.setConnectTimeout(30000); // timeout de conexão de 30 segundos
					InputStream inputStream = httpConnection.getInputStream();
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					
					if (this.isCancelled()) {
						return null;
					}
					
					// Data that does not decode writes no cache file either.
					if (bitmap == null) {
						throw new IOException("Image not decoded: " + url[0]);
					}
					
					// Salva a imagem no cache
					File  outputFile = 	new File(appCacheDir, imageKey);
					FileOutputStream fout = new FileOutputStream(outputFile);
					// The file holds the image before post-processing, so the processor runs again
					// on every later cache hit. PNG is lossless, so the quality value does not
					// change the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 70, fout);
					fout.close();
					
					if (imagePostProcessor != null) {
						bitmap = imagePostProcessor.applyPostProcess(bitmap);
					}
					
					if (bitmapCache != null) {
						bitmapCache.put(url[0], new WeakReference<Bitmap>(bitmap));
					}
					
				} catch (Exception e) {
					// Any failure is logged with the URL and returns null. This includes a stream
					// that does not decode. The view is left untouched.
					Logger.e(LOGTAG, url[0]);
					bitmap = null;
				}
			}
		}
		
		return bitmap;
	}
	
	
	@Override
    protected void onPostExecute(Bitmap result) {
		if (result != null) {
			view.setImageBitmap(result);
			view.setVisibility(View.VISIBLE);
		}
    }

}
