/*
 * Process-wide helper that gets one picture from the camera or gallery into a file. A screen calls
 * init with itself, optionally setIsOutput(true), then show. The dialog choice starts the camera
 * or picker with request code 3. The screen must pass its onActivityResult here, which stores the
 * image and optionally previews it. The singleton keeps the bound activity, the output flag, the
 * camera target file and the current path between these calls; init rebinds them for a new screen
 * and clears the previous result. Without output mode, saved pictures are at most 480 px on the
 * long side.
 */
package com.weldato.shanshice.utils.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.weldato.shanshice.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照/相册取图：弹出选择框，结果以请求码3回到界面的onActivityResult，
 * 图片存为文件并显示，getCurrentPicture()给出文件路径
 * @note setIsOutput(true)时保留原图(相机写入文件)，否则存为缩小的图(头像、反馈)
 */
public class CameraFacade {

	/** 拍照或选图结果的请求码 */
	public static final int REQUEST_PICTURE = 3;
	/** 不保留原图时的最长边(px) */
	private static final int SMALL_SIZE = 480;
	/** 显示到ImageView时的最长边(px) */
	private static final int SHOW_SIZE = 800;

	private static CameraFacade mInstance;

	private Activity mActivity;
	private boolean mbOutput = false;
	/** 相机写入的文件 */
	private File mFileCamera;
	/** 当前(最后一次取到的)图片路径 */
	private String mStrCurrent;

	private CameraFacade() {
	}

	public static synchronized CameraFacade getInstance() {
		if (mInstance == null) {
			mInstance = new CameraFacade();
		}
		return mInstance;
	}

	/** 绑定当前界面，并恢复为不保留原图 */
	public void init(Activity activity) {
		// init resets output mode, so setIsOutput must be called after it.
		mActivity = activity;
		mbOutput = false;
		mFileCamera = null;
		mStrCurrent = null;
	}

	/** 是否保留原图 */
	public void setIsOutput(boolean isOutput) {
		mbOutput = isOutput;
	}

	/** 当前图片的文件路径，没有时为null */
	public String getCurrentPicture() {
		return mStrCurrent;
	}

	/** 弹出 拍照/相册/取消 */
	public void show() {
		final Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_camera);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel matches neither id and only dismisses the dialog.
				if (v.getId() == R.id.dialog_camera) {
					takePhoto();
				} else if (v.getId() == R.id.dialog_photo) {
					pickPhoto();
				}
			}
		};
		dialog.findViewById(R.id.dialog_camera).setOnClickListener(listener);
		dialog.findViewById(R.id.dialog_photo).setOnClickListener(listener);
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(listener);
		dialog.show();
	}

	/** 拍照，保留原图时相机直接写入文件 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Cleared so a file from an earlier capture cannot be taken as this result.
		mFileCamera = null;
		// Only in output mode is the full-size photo written to a file. Otherwise the camera
		// returns just a small bitmap in the "data" extra.
		if (mbOutput) {
			try {
				mFileCamera = newPictureFile();
			} catch (IOException e) {
				Toast.makeText(mActivity, "无法创建图片文件", Toast.LENGTH_SHORT).show();
				return;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileCamera));
		}
		start(intent);
	}

	/** 从相册选图 */
	private void pickPhoto() {
		mFileCamera = null;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		start(intent);
	}

	private void start(Intent intent) {
		try {
			// The result arrives at the activity's own onActivityResult, which must pass it on
			// here.
			mActivity.startActivityForResult(intent, REQUEST_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, "没有可用的相机或相册", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理拍照/选图结果：存为文件，显示在iv中(可为null)
	 * @note 只处理请求码3，取消或失败时当前图片为null
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, ImageView iv) {
		if (requestCode != REQUEST_PICTURE) {
			return;
		}
		// The previous path is cleared first, so after a cancel or failure getCurrentPicture
		// returns null.
		mStrCurrent = null;
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		File file = null;
		try {
			// Sources are checked in order: a content URI from the gallery, then a bitmap in the
			// "data" extra from a camera without an output file, then the file the camera was told
			// to write. That last one counts only if it is non-empty.
			if (data != null && data.getData() != null) {
				file = saveUri(data.getData());
			} else if (data != null && data.getExtras() != null
					&& data.getExtras().get("data") instanceof Bitmap) {
				file = saveBitmap((Bitmap) data.getExtras().get("data"));
			} else if (mFileCamera != null && mFileCamera.length() > 0) {
				file = mFileCamera;
			}
		} catch (IOException e) {
			file = null;
		}
		if (file == null) {
			Toast.makeText(mActivity, "图片获取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		mStrCurrent = file.getAbsolutePath();
		if (iv != null) {
			// The preview is decoded at a reduced size based on 800 px, whatever size was saved.
			Bitmap bitmap = decode(mStrCurrent, SHOW_SIZE);
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			}
		}
	}

	/** 选中的图片：保留原图时原样复制，否则缩小后保存 */
	private File saveUri(Uri uri) throws IOException {
		InputStream in = mActivity.getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		File file = newPictureFile();
		OutputStream out = new FileOutputStream(file);
		// The whole stream is copied before deciding what to keep; in output mode this copy is the
		// result.
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
		if (mbOutput) {
			return file;
		}
		// Otherwise the copy is only a temporary source: it is decoded at reduced size, deleted,
		// and saved again scaled through saveBitmap.
		Bitmap bitmap = decode(file.getAbsolutePath(), SMALL_SIZE);
		file.delete();
		return bitmap == null ? null : saveBitmap(bitmap);
	}

	/** 保存为jpg，不保留原图时缩小 */
	private File saveBitmap(Bitmap bitmap) throws IOException {
		if (!mbOutput) {
			int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (max > SMALL_SIZE) {
				// Scales by the long side and keeps the aspect ratio: 1200x900 gives 480x360, from
				// 1200*480/1200 and 900*480/1200 in integer math.
				bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * SMALL_SIZE / max,
						bitmap.getHeight() * SMALL_SIZE / max, true);
			}
		}
		File file = newPictureFile();
		OutputStream out = new FileOutputStream(file);
		try {
			// Stored as JPEG at quality 90 whatever the source format was.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}

	/** 按最长边不超过size读图 */
	private Bitmap decode(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass reads just the width and height, which pick the sample size without
		// loading pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while another halving would still leave the long side at least size.
		// For 3000 px and size 800, 3000/2=1500 passes and 3000/4=750 stops, so the sample is 2
		// and the decoded long side is about 1500.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 图片文件：存储路径下的shanshice/pictures，没有时用缓存目录 */
	private File newPictureFile() throws IOException {
		File dir = null;
		// A storage path saved in preferences is preferred. If it is missing or its folder cannot
		// be made, the app's external cache is used, then the internal cache.
		String path = new SharePreferenceUtil(mActivity).getStoragePath();
		if (!TextUtils.isEmpty(path)) {
			dir = new File(path, "shanshice/pictures");
			if (!dir.isDirectory() && !dir.mkdirs()) {
				dir = null;
			}
		}
		if (dir == null) {
			dir = mActivity.getExternalCacheDir();
		}
		if (dir == null) {
			dir = mActivity.getCacheDir();
		}
		// createTempFile gives each picture a unique IMG_*.jpg name in the chosen directory.
		return File.createTempFile("IMG_", ".jpg", dir);
	}
}
