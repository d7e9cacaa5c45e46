/*
 * A custom View that paints, in onDraw with one reused Paint, a ring, a progress arc or sector
 * starting at the top, and a centred label. Attributes are read once in the constructor;
 * setProgress and setText store a value and post a redraw. Because every part shares the Paint,
 * its style, stroke width and colour are set again before each part is drawn.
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
 * A round progress bar: a ring in roundColor, the progress drawn over it clockwise from the top
 * in roundProgressColor, and a text in the middle (the one given to setText, else the percent).
 * XML attributes: roundColor, roundProgressColor, roundWidth (dimension), textColor, textSize
 * (dimension), max (default 100), textIsDisplayable (default true) and style (STROKE: an arc on the
 * ring, the default; FILL: a filled sector).
 */
public class RoundProgressBar extends View {
	/**
	 * Values of the style attribute; any value other than FILL draws the stroked arc.
	 */
	private static final int STROKE = 0;
	private static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int roundColor = Color.LTGRAY;
	private int roundProgressColor = Color.GREEN;
	/**
	 * Defaults for the one-argument constructor and for absent attributes; 5 and 15 are raw
	 * pixels, not dp.
	 */
	private float roundWidth = 5;
	private int textColor = Color.GREEN;
	private float textSize = 15;
	private int max = 100;
	private int progress;
	private boolean textIsDisplayable = true;
	private int style = STROKE;
	private String text;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar, defStyle, 0);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, roundColor);
		roundProgressColor = a.getColor(
				R.styleable.RoundProgressBar_roundProgressColor, roundProgressColor);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, roundWidth);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, textColor);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, textSize);
		max = a.getInteger(R.styleable.RoundProgressBar_max, max);
		textIsDisplayable = a.getBoolean(
				R.styleable.RoundProgressBar_textIsDisplayable, textIsDisplayable);
		style = a.getInt(R.styleable.RoundProgressBar_style, style);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The ring is stroked along its centre line, so half the width is taken off to keep it
		// inside the view: a 100 px view with width 10 gives radius 45, and the stroke covers 40
		// to 50.
		float radius = Math.min(cx, cy) - roundWidth / 2f;
		if (radius <= 0) {
			return;
		}

		// The ring.
		paint.setShader(null);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(cx, cy, radius, paint);

		// The progress, clockwise from the top.
		float sweep = max > 0 ? 360f * progress / max : 0;
		paint.setColor(roundProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		if (style == FILL) {
			// FILL_AND_STROKE with the ring width makes the sector reach out to radius +
			// roundWidth / 2, covering the whole ring.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (sweep > 0) {
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		} else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		// The text in the middle.
		if (textIsDisplayable) {
			String shown = text != null ? text
					: (max > 0 ? progress * 100 / max : 0) + "%";
			// The stroke width and style left over from the arcs would thicken the glyphs, so they
			// are reset before the text is drawn.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			float textWidth = paint.measureText(shown);
			Paint.FontMetrics fm = paint.getFontMetrics();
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
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	/**
	 * Sets the text shown in the middle and redraws.
	 */
	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}
}
