/*
 * A custom View drawn entirely in onDraw with one shared Paint. It reads its attributes once in
 * the constructor, sizes itself from circleRadius when that is set, and on each draw paints the
 * unreached disc, then the reached part according to the fill mode, then the centred label.
 * setProgress and setText only store a value and post an invalidate.
 */
package com.pelritra.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelritra.tea.R;

/**
 * A filled circle showing progress with a number in the middle (the text given to setText, else
 * the progress). The circle is drawn in progress_unreached_color and the reached part over it in
 * progress_reached_color: with progress_fill_mode "rotate" as a sector clockwise from the top,
 * with "rising" as a level rising from the bottom (like water in a glass).
 * XML attributes: progress, max1 (default 100), progress_unreached_color,
 * progress_reached_color, progress_text_size, progress_text_color, progress_circle_radius
 * (default: as large as the view allows), progress_text_visibility (visible/invisible) and
 * progress_fill_mode (rotate/rising). Defaults can come from a theme's numberProgressBarStyle.
 */
public class NumberCircleProgressBar extends View {
	/**
	 * These are attribute enum values: a visibility of 0 shows the text and any other value hides
	 * it; a fill mode of 1 draws the rising level and any other value draws the sector.
	 */
	private static final int TEXT_VISIBLE = 0;
	private static final int FILL_ROTATE = 0;
	private static final int FILL_RISING = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int progress;
	private int max = 100;
	private int unreachedColor = Color.rgb(204, 204, 204);
	private int reachedColor = Color.rgb(66, 145, 241);
	private float textSize;
	private int textColor = Color.WHITE;
	private float circleRadius;
	private boolean textVisible = true;
	private int fillMode = FILL_ROTATE;
	private String text;

	public NumberCircleProgressBar(Context context) {
		this(context, null);
	}

	public NumberCircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.numberProgressBarStyle);
	}

	public NumberCircleProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// The default text size is 14 sp converted to pixels with scaledDensity, so it follows the
		// user's font scale; an XML size replaces it.
		textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.NumberCircleProgressBar, defStyle, 0);
		// Progress from XML is taken as is, without the clamping that setProgress applies.
		progress = a.getInt(R.styleable.NumberCircleProgressBar_progress, 0);
		max = a.getInt(R.styleable.NumberCircleProgressBar_max1, max);
		unreachedColor = a.getColor(
				R.styleable.NumberCircleProgressBar_progress_unreached_color,
				unreachedColor);
		reachedColor = a.getColor(
				R.styleable.NumberCircleProgressBar_progress_reached_color,
				reachedColor);
		textSize = a.getDimension(
				R.styleable.NumberCircleProgressBar_progress_text_size, textSize);
		textColor = a.getColor(
				R.styleable.NumberCircleProgressBar_progress_text_color, textColor);
		// A value of 0 means no fixed radius: onMeasure defers to View, and onDraw uses the
		// largest circle that fits.
		circleRadius = a.getDimension(
				R.styleable.NumberCircleProgressBar_progress_circle_radius, 0);
		textVisible = a.getInt(
				R.styleable.NumberCircleProgressBar_progress_text_visibility,
				TEXT_VISIBLE) == TEXT_VISIBLE;
		fillMode = a.getInt(R.styleable.NumberCircleProgressBar_progress_fill_mode,
				FILL_ROTATE);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (circleRadius > 0) {
			// wrap_content takes the circle's size.
			int size = (int) Math.ceil(circleRadius * 2);
			setMeasuredDimension(
					resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
					resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;
		// A fixed radius can only shrink the circle; when it is larger than the space, the fitting
		// radius is used.
		if (circleRadius > 0 && circleRadius < radius) {
			radius = circleRadius;
		}
		if (radius <= 0) {
			return;
		}
		// The ratio is 0 when max is 0 or negative, which avoids a division by zero; progress 30
		// of 100 gives 0.3.
		float ratio = max > 0 ? (float) progress / max : 0;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(unreachedColor);
		canvas.drawCircle(cx, cy, radius, paint);

		paint.setColor(reachedColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		if (fillMode == FILL_RISING) {
			// The part of the circle below the level: a chord segment, drawn as an arc closed
			// through its ends. The level angle is measured from the lowest point.
			if (ratio >= 1) {
				canvas.drawCircle(cx, cy, radius, paint);
			} else if (ratio > 0) {
				// level is the y of the surface: ratio 0.25 with radius 40 and cy 50 gives 50 + 40
				// - 20 = 70.
				float level = cy + radius - 2 * radius * ratio;
				// acos of the surface's offset from the centre gives the half-angle from the
				// lowest point: (70 - 50) / 40 = 0.5 gives 60 degrees, so the arc runs from 30 to
				// 150 degrees (clockwise from 3 o'clock) around the bottom, and useCenter false
				// closes it along the chord.
				float angle = (float) Math.toDegrees(Math.acos((level - cy) / radius));
				canvas.drawArc(oval, 90 - angle, 2 * angle, false, paint);
			}
		} else if (ratio > 0) {
			// Drawn from -90 degrees (the top), clockwise; useCenter true joins the arc to the
			// centre, so a ratio of 0.25 fills the top-right quarter.
			canvas.drawArc(oval, -90, 360 * ratio, true, paint);
		}

		if (textVisible) {
			// A text set through setText replaces the number until setText(null) is called.
			String shown = text != null ? text : String.valueOf(progress);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			float textWidth = paint.measureText(shown);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Offsetting the baseline by half of ascent plus descent centres the glyphs
			// vertically: ascent -30 and descent 8 put the baseline 11 px below cy.
			canvas.drawText(shown, cx - textWidth / 2f,
					cy - (fm.ascent + fm.descent) / 2f, paint);
		}
	}

	/**
	 * Sets the progress (0 to max, clamped) and redraws.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		// Clamps against the current max; progress equal to max gives a ratio of exactly 1.
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		// postInvalidate, unlike invalidate, may be called from threads other than the UI thread.
		postInvalidate();
	}

	/**
	 * Sets the number shown in the middle and redraws.
	 */
	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}
}
