/*
 * Lets the user pan and zoom the image named by the "imagePath" extra and save a centred square of
 * it as an avatar. onCreate decodes the file on a worker thread, and loadHandler then installs the
 * bitmap, a ZoomState and a ZoomTouchListener on the main thread and centres the image at scale 1.
 * The save button draws the view into a bitmap on another thread, crops a square, writes it as a
 * JPEG, stores its path under userId plus "avtar", returns result 11000 and finishes. onDestroy
 * recycles the decoded bitmap and deletes the source file.
 */
package com.evrotia.bookv4.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.widget.ImageZoomView;

import java.io.File;

import unnamed.Analytics;
import unnamed.AppPaths;
import unnamed.Logger;
import unnamed.PrefUtil;
import unnamed.ZoomState;
import unnamed.ZoomTouchListener;

public class ImageViewZoomActivity extends BaseActivity {

	private ImageView backButton;
	private Bitmap loadedBitmap;
	int viewWidth;
	int viewHeight;
	int cropSize;
	Bitmap croppedBitmap;
	private Button saveButton;
	private String imagePath = "";
	private ImageZoomView photoView;
	private ZoomState zoomState;
	private ZoomTouchListener touchListener;
	String userId = "";
	private static final String TAG = "ImageViewZoomActivity";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview_zoom);
		Logger.debug(TAG, " onCreate");
		try {
			userId = PrefUtil.getString(ImageViewZoomActivity.this, "ggid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewWidth = AppPaths.getInstance(ImageViewZoomActivity.this).getScreenWidth();
		viewHeight = AppPaths.getInstance(ImageViewZoomActivity.this).getScreenHeight();
		imagePath = getIntent().getExtras().getString("imagePath");
		photoView = (ImageZoomView) findViewById(R.id.photoView);

		// Side of the saved square: the screen width minus two margins. For example, width 1080
		// with a 30 px margin gives 1020.
		cropSize = (viewWidth - (int) getResources().getDimension(R.dimen.bookuser_iv_margin_30) * 2);
		backButton = (ImageView) findViewById(R.id.iv_back);
		saveButton = (Button) findViewById(R.id.save_btn);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// 将View保存成Bitmap
						String path = AppPaths.sdcardRoot + "/3GBOOK/user/images/" + System.currentTimeMillis() + ".jpg";
						// captureView returns null when the view has no size yet, and then nothing
						// is saved and the activity stays open.
						Bitmap b1 = captureView(photoView);
						if (b1 != null) {
							// The square is centred on half the screen size. For 1080x1920 with
							// cropSize 1020, the origin is x=540-510=30 and y=960-510=450.
							croppedBitmap = Bitmap.createBitmap(b1, viewWidth / 2 - cropSize / 2, viewHeight / 2
									- cropSize / 2, cropSize, cropSize, null, true);
							if (croppedBitmap != null) {
								// Written at quality 100, then both bitmaps are recycled because
								// they are no longer needed.
								PhotoUtil.writeToFile(path, croppedBitmap, 100);
								if (b1 != null) {
									b1.recycle();
								}
								if (croppedBitmap != null) {
									croppedBitmap.recycle();
								}
							}
							// 将头像路径加入本地缓存
							AppPaths.getInstance(ImageViewZoomActivity.this).putString(userId + "avtar", path);
							setResult(11000);
							finish();
						}
					}
				}).start();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		new Thread(new Runnable() {

			@Override
			public void run() {
				Logger.debug(TAG, "imagePath:" + imagePath);
				// Decoding runs off the main thread; the result reaches the UI only through
				// loadHandler.
				loadedBitmap = BitmapFactory.decodeFile(imagePath);
				loadHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Created while the activity is being built, so handleMessage runs on the main thread where
	 * views may be touched.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.debug(TAG, "mBitmap:" + loadedBitmap);
			photoView.setImage(loadedBitmap);
			zoomState = new ZoomState();
			photoView.setZoomState(zoomState);
			touchListener = new ZoomTouchListener();
			touchListener.setViewport(zoomState);
			photoView.setOnTouchListener(touchListener);
			applyInitialZoom();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onResume(ImageViewZoomActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPause(ImageViewZoomActivity.this);
	}

	// 把View对象转换成Bitmap对象的
	private Bitmap captureView(View v) {
		Bitmap dBitmap = null;
		try {
			int width = v.getWidth();
			int height = v.getHeight();
			if (width != 0 && height != 0) {
				// Draws the view at its current size into a new ARGB_8888 bitmap, so the capture
				// shows the current pan and zoom.
				dBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(dBitmap);
				v.layout(0, 0, width, height);
				v.draw(canvas);
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return dBitmap;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadedBitmap != null) {
			loadedBitmap.recycle();
		}
		// The source image is treated as temporary and is deleted whenever the activity is
		// destroyed.
		File file = new File(imagePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 初始化缩放位置
	 */
	private void applyInitialZoom() {
		// Position 0.5/0.5 centres the image, and scale 1 shows it unzoomed; notifyObservers makes
		// the view apply the change.
		zoomState.setPositionX(0.5f);
		zoomState.setPositionY(0.5f);
		zoomState.setScale(1f);
		zoomState.notifyObservers();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}
}
