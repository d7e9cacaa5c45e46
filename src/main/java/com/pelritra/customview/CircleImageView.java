/*
 * Replaces ImageView's drawing with a circle painted through a BitmapShader. onDraw turns the
 * current drawable into a bitmap, builds a centre-crop shader matrix and caches the result keyed
 * on the drawable and the padded content size, then draws the image circle inset by the ring width
 * and, when the width is positive, the ring over it. Ring width and colour come only from XML; the
 * one-argument constructor keeps the defaults.
 */
package com.pelritra.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelritra.tea.R;

/**
 * An ImageView that shows its picture cut to a circle (centre-cropped) with a ring around it.
 * XML attributes: border_width (dimension, default 0: no ring) and border_color (default black).
 */
public class CircleImageView extends ImageView {
	private int borderWidth = 0;
	private int borderColor = Color.BLACK;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	// The shader is rebuilt only when the drawable or the view size changes.
	private Drawable shaderDrawable;
	private int shaderWidth;
	private int shaderHeight;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(
				R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color,
				Color.BLACK);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		// The cache is compared by drawable reference and size, so a new drawable or a layout
		// change rebuilds the shader, while changes drawn into the same drawable object are not
		// picked up.
		if (drawable != shaderDrawable || width != shaderWidth
				|| height != shaderHeight) {
			Bitmap bitmap = toBitmap(drawable);
			// A BitmapDrawable can hold no bitmap; then nothing is drawn and the cache keys stay
			// unchanged, so the next draw tries again.
			if (bitmap == null) {
				return;
			}
			setupShader(bitmap, width, height);
			shaderDrawable = drawable;
			shaderWidth = width;
			shaderHeight = height;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;
		// The image fills only the area inside the ring: a 100 px square with border 4 gives an
		// image radius of 50 - 4 = 46.
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			// A stroke is centred on its path, so radius minus half the width places the ring
			// between the image edge and the outer edge: 48 with a 4 px stroke covers 46 to 50.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}

	/**
	 * Scales the bitmap so it covers the view (centre crop) and places it under the circle.
	 */
	private void setupShader(Bitmap bitmap, int width, int height) {
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		// Taking the larger ratio crops instead of letterboxing: a 200x100 bitmap in a 100x100
		// area gives max(0.5, 1) = 1, so the bitmap stays 200 wide and dx = (100 - 200) / 2 = -50
		// shows its middle.
		float scale = Math.max((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		float dx = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f;
		float dy = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f;
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(dx, dy);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			// Colour drawables have no size of their own.
			w = 1;
			h = 1;
		}
		// Other drawables are drawn once into an ARGB bitmap at their intrinsic size; setupShader
		// then scales that bitmap up to the view like any other.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
