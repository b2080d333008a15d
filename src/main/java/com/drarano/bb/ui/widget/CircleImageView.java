/*
 * Draws the image clipped to a circle. onDraw turns the drawable into a bitmap, scales it to cover
 * the padded area, centers it, and paints a circle filled by a bitmap shader. It does not call the
 * ImageView drawing at all.
 */
package com.drarano.bb.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn without a drawable, or when padding leaves no room.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return;
		}

		// 居中裁剪到视图大小
		float scale = Math.max((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		// Taking the larger ratio fills the area and crops the other side. A 200x100 bitmap in a
		// 100x100 area gives scale max(0.5, 1) = 1, and the x shift (100 - 200) / 2 = -50 crops 50
		// pixels from each side.
		matrix.setScale(scale, scale);
		matrix.postTranslate(getPaddingLeft()
				+ (width - bitmap.getWidth() * scale) / 2, getPaddingTop()
				+ (height - bitmap.getHeight() * scale) / 2);
		// CLAMP repeats edge pixels outside the bitmap, but after the cover scaling the circle
		// stays inside the image.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);

		// The radius is half the shorter side, so a non-square view gets a centered circle, not an
		// oval.
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop()
				+ height / 2f, Math.min(width, height) / 2f, paint);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as plain colors, are rendered at the view's
		// size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
