/*
 * Does the same per-item work as the reflected-highlight download, but keeps downloads at full
 * size and samples only when reading a cached file back, to the requested width. It uses the same
 * "_reflected" cache names, so a file written by either task is read by the other. After a run
 * with no exception it calls back into the fragment.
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

public class DownloadHighlightsBitmapsTaskBannerFlow extends
		AsyncTask<String, Integer, Void> {
	
	private static final String LOGTAG = DownloadHighlightsBitmapsTaskBannerFlow.class.getName();
	
	private VitrineFragment fragment;
	private List<VitrineHighlight> items;
	private Exception exception;
	private int reqWidth;
	
	public DownloadHighlightsBitmapsTaskBannerFlow(VitrineFragment fragment,
			List<VitrineHighlight> items, int reqWidth) {
		
		this.fragment = fragment;
		this.items = items;
		this.reqWidth = reqWidth;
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
				
				File appCacheDir = fragment.getActivity().getCacheDir();
				File cachedBitmapFile = new File(appCacheDir, imageKey);
				if (cachedBitmapFile.exists()) {
					Logger.d(">>>>>>>>>>", "image file already exists = " + cachedBitmapFile.toString());
					bitmap = ImageUtil.decodeSampledBitmapFromFile(cachedBitmapFile.getAbsolutePath(), 
							this.reqWidth, -1);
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
					
					// No sampling options are set, so a freshly downloaded banner stays at full
					// size in memory. Only a later run that finds the cached file decodes it
					// sampled.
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
					Logger.d(">>>>>>>>>>", "image file downloading to " + outputFile.toString());
					FileOutputStream fout = new FileOutputStream(outputFile);					
					// Saved at quality 70, while the other highlight task uses 100. PNG is
					// lossless, so both write the same pixels.
					bitmap.compress(Bitmap.CompressFormat.PNG, 70, fout);
					fout.close();
					
					item.bitmap = bitmap;
				}
			}
			
		} catch (Exception e) {
			// Recorded so onPostExecute can skip the fragment callback. Items already processed
			// keep their bitmaps.
			exception = e;
			Logger.e(LOGTAG, "Erro ao baixar imagens de highlights");
		}
				
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// When the task is cancelled, AsyncTask calls onCancelled instead of this method, so the
		// fragment is not notified then either.
		if (this.exception == null) {
			fragment.onDownloadHighlightsBitmapsTaskBannerFlowPostExecute();
		}
	}
}
