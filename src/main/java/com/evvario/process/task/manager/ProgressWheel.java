package com.evvario.process.task.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around an icon. spin() turns a short bar around it; setProgress stops the turning and
 * shows that many degrees of the ring.
 */
public class ProgressWheel extends View {
	private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress = 0;
	private int start = 0;
	private boolean spinning = false;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		bar.setStyle(Paint.Style.STROKE);
		bar.setStrokeWidth(6);
		bar.setColor(0xFF1E88E5);
	}

	public void spin() {
		spinning = true;
		progress = 40;
		invalidate();
	}

	public void setProgress(int degrees) {
		spinning = false;
		progress = degrees;
		invalidate();
	}

	public void setBarColor(int color) {
		bar.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(3, 3, getWidth() - 3, getHeight() - 3);
		canvas.drawArc(bounds, start - 90, progress, false, bar);
		if (spinning) {
			start = (start + 10) % 360;
			postInvalidateDelayed(16);
		}
	}
}
