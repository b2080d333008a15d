/*
 * Starts the system crop screen for a picked image. cropImage creates a target Uri through
 * PicturSelectUtils, asks for a square 300x300 JPEG written to that Uri, and starts the screen for
 * a result with REQUEST_CODE_CROP.
 */
package com.drarano.bb.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片处理
 */
public class ImageUtils {

	/**
	 * 裁剪头像
	 */
	public static class PhotoPicker {
		public static final int REQUEST_CODE_CROP = 5003;
		// 裁剪结果保存的图片
		public static Uri cropImageUri;

		/**
		 * 调用系统裁剪，结果写入cropImageUri，返回请求码5003
		 */
		public static void cropImage(Activity activity, Uri uri) {
			// The static Uri is replaced on every call, so the result handler must read it before
			// another crop starts.
			cropImageUri = PicturSelectUtils.createImagePathUri(activity);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("scale", true);
			// With return-data false, the cropper writes to EXTRA_OUTPUT instead of returning a
			// bitmap inside the result intent.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			activity.startActivityForResult(intent, REQUEST_CODE_CROP);
		}
	}
}
