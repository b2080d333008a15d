/*
 * Creates an empty JPEG entry in the device's external image collection through the MediaStore
 * content resolver and returns its content Uri. The static cropImageUri field is a shared holder
 * for other code to set and read; createImagePathUri does not touch it.
 */
package com.drarano.bb.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照选图
 */
public class PicturSelectUtils {
	// 拍照保存的图片
	public static Uri cropImageUri;

	/**
	 * 在相册中新建一张图片
	 * 
	 * @return 图片的content Uri
	 */
	public static Uri createImagePathUri(Context context) {
		// The name is the current time down to milliseconds, 17 digits plus ".jpg", so two calls
		// in the same millisecond get the same display name.
		String imageName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// insert returns the new row's Uri, or null when the provider does not accept the row. The
		// row holds only this metadata until image bytes are written to it.
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
