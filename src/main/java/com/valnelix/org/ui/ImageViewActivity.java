/*
 * Shows one image, read from a file under AppConstant.imageDir when the "imagePath" extra names an
 * existing file there, otherwise downloaded from the "url" extra. During the download a progress
 * bar and the app icon are shown; a fetched bitmap is displayed and, when the path lies inside the
 * image directory, saved under that name.
 */
package com.valnelix.org.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valnelix.org.R;
import com.valnelix.org.util.AppConstant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageViewActivity extends AppCompatActivity {

	public static final String VIDEO_PATH = "videoPath";
	public static final String LOCAL_PATH = "imagePath";
	public static final String URL = "url";
	private String imgPath;
	private boolean isPathInImageDir;
	private ImageView imgChat;
	private ProgressBar progress_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		imgChat = (ImageView) findViewById(R.id.imgView);
		progress_bar = (ProgressBar) findViewById(R.id.pBar);
		imgPath = getIntent().getStringExtra(LOCAL_PATH);
		File f = new File(AppConstant.imageDir + "/" + imgPath);
		isPathInImageDir = isInImageDir(f);
		if (isPathInImageDir && f.exists()) {
			Bitmap bm = AppConstant.decodeFile(f);
			imgChat.setImageBitmap(bm);
		} else {
			progress_bar.setVisibility(View.VISIBLE);
			imgChat.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon));
			new DownloadAsyncTask().execute(getIntent().getStringExtra(URL));
		}
	}

	/**
	 * Canonical paths resolve ".." and links, so a name like "../x" falls outside base and gives
	 * false; the added separator keeps a sibling directory whose name starts with the same text
	 * from matching.
	 */
	private boolean isInImageDir(File f) {
		try {
			String base = new File(AppConstant.imageDir + "/").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private class DownloadAsyncTask extends AsyncTask<String, Void, String> {
		Bitmap bitmap = null;

		@Override
		protected String doInBackground(String... params) {
			URL imageURL;
			try {
				imageURL = new URL(params[0]);
				InputStream in = imageURL.openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e("error", "Downloading Image Failed");
			}
			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progress_bar.setVisibility(View.GONE);
			imgChat.setImageDrawable(null);
			// A null bitmap covers both a failed download and data BitmapFactory can't decode.
			if (bitmap == null) {
				imgChat.setImageResource(R.drawable.logo_splash);
			} else {
				imgChat.setImageBitmap(bitmap);
				// A path resolving outside the image directory is displayed but never written.
				if (isPathInImageDir) {
					AppConstant.saveImageToSdcard(ImageViewActivity.this, bitmap, imgPath);
				}
			}
		}
	}
}
