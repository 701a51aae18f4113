/*
 * An ImageView that can limit its drawing to a rectangle trimmed by an inset on one side. The two
 * insets come from dimension resources, with fallbacks of 6 and 11 pixels when a resource is
 * missing. Each clip method builds a Rect from the measured size and invalidates, and onDraw clips
 * the canvas before the image is drawn; clearClip restores full drawing.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.valnetia.gamemaster.R;

public class DelayProgress extends ImageView {
	private final int leftInset;
	private Rect clipRect;
	private final int rightInset;

	public DelayProgress(Context context) {
		this(context, null);
	}

	public DelayProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DelayProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		Resources resources = context.getResources();

		int value;
		try {
			value = resources.getDimensionPixelOffset(R.dimen.delay_chart_left_inset);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			// The fallbacks are raw pixels, not scaled for screen density.
			value = 6;
		}
		
		this.leftInset = value;

		try {
			value = resources.getDimensionPixelOffset(R.dimen.delay_chart_right_inset);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			value = 11;
		}
		
		this.rightInset = value;
	}

	public void clipRightSide() {
		int displayWidth = this.getMeasuredWidth();
		// Uses the measured size, so call it after layout: with width 200 and leftInset 6, drawing
		// is kept to x 0 to 194.
		this.clipRect = new Rect(0, 0, displayWidth - this.leftInset, this.getMeasuredHeight());
		invalidate();
	}

	public void clipLeftSide() {
		int displayWidth = this.getMeasuredWidth();
		// With width 200 and leftInset 6, this keeps x 6 to 200.
		this.clipRect = new Rect(this.leftInset, 0, displayWidth, this.getMeasuredHeight());
		invalidate();
	}

	public void clipRightInset() {
		int displayWidth = this.getMeasuredWidth();
		// Same shape with the other inset: width 200 and rightInset 11 keep x 0 to 189.
		this.clipRect = new Rect(0, 0, displayWidth - this.rightInset, this.getMeasuredHeight());
		invalidate();
	}

	public void clipLeftInset() {
		this.clipRect = new Rect(this.rightInset, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
		invalidate();
	}

	public void clearClip() {
		this.clipRect = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (clipRect != null) {
			// Clipping before super.onDraw hides any part of the image outside the rect.
			canvas.clipRect(clipRect);
		}

		super.onDraw(canvas);
	}
}
