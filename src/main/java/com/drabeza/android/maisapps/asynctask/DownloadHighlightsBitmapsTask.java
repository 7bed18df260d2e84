/*
 * Fills the bitmap field of each highlight in the given list, in order. When a cached PNG exists
 * in the activity's cache directory it is read from there; otherwise the banner is downloaded,
 * decoded at a reduced size and that result is cached. The cache file name is the MD5 hex of the
 * banner URL with "_reflected" appended. Results are written straight into the shared items, and
 * finishing triggers no callback.
 */
package com.drabeza.android.maisapps.asynctask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.drabeza.android.maisapps.beans.VitrineHighlight;
import com.drabeza.android.maisapps.fragments.VitrineFragment;
import com.drabeza.android.maisapps.util.ImageUtil;
import com.drabeza.android.maisapps.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.shiro.crypto.hash.Md5Hash;

public class DownloadHighlightsBitmapsTask extends
		AsyncTask<String, Integer, Void> {
	
	private static final String LOGTAG = DownloadHighlightsBitmapsTask.class.getName();
	
	private VitrineFragment fragment;
	private List<VitrineHighlight> items;
	private Exception exception;
	private static final int ORIGINAL_WIDTH = 608;
	private static final int ORIGINAL_HEIGHT = 297;
	private int imageWidth;
	private int imageHeight;
	
	/**
	 * The height parameter comes before the width.
	 */
	public DownloadHighlightsBitmapsTask(VitrineFragment fragment, float reflectionGap, 
			float imageReflectionRatio, int imageHeight, int imageWidth,
			List<VitrineHighlight> items) {
		
		this.fragment = fragment;
		this.imageHeight = imageHeight;
		this.imageWidth = imageWidth;
		this.items = items;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			Bitmap bitmap = null;
			
			for (VitrineHighlight item: this.items) {
				
				if (this.isCancelled()) {
					return null;
				}
				
				String imageUrl = item.bannerImageUrl;
				
				// Checa se imagem já foi baixada
				String imageKey = new Md5Hash(imageUrl + "_reflected").toHex();
				
				// Looked up on each pass, so the fragment must stay attached to an activity while
				// the task runs.
				File appCacheDir = fragment.getActivity().getCacheDir();
				File cachedBitmapFile = new File(appCacheDir, imageKey);
				if (cachedBitmapFile.exists()) {
					// Cached files are decoded without sampling because they already hold the
					// reduced bitmap saved below.
					bitmap = BitmapFactory.decodeFile(cachedBitmapFile.getAbsolutePath());
					item.bitmap = bitmap;
				} else {
				
					if (this.isCancelled()) {
						return null;
					}
					
					// Baixa a imagem do banner
					HttpURLConnection httpConnection = (HttpURLConnection) new URL(imageUrl).openConnection();
					httpConnection.connect();
					InputStream inputStream = httpConnection.getInputStream();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The stream is read only once, so there is no bounds-only decode. Instead the
					// expected 608x297 source size is written into the options, and
					// calculateInSampleSize works from these figures whatever the real banner size
					// is.
					options.outHeight = ORIGINAL_HEIGHT;
					options.outWidth = ORIGINAL_WIDTH;
					options.inSampleSize = ImageUtil.calculateInSampleSize(options, this.imageWidth,
							this.imageHeight);
					
					bitmap = BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();
					httpConnection.disconnect();
					
					if (this.isCancelled()) {
						return null;
					}
					
					// Data that does not decode is a failure, and no cache file is written for it.
					if (bitmap == null) {
						throw new IOException("Banner not decoded: " + imageUrl);
					}
					
					// Salva a imagem no cache
					File  outputFile = 	new File(appCacheDir, imageKey);
					FileOutputStream fout = new FileOutputStream(outputFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
					fout.close();
					
					item.bitmap = bitmap;
				}
			}
			
		} catch (Exception e) {
			exception = e;
			// The first failure ends the whole loop. Items before it keep their new bitmaps, and
			// later ones are left unchanged.
			Logger.e(LOGTAG, "Erro ao baixar imagens de highlights");
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
	}
}
