/*
 * Extends a subsampling zoomable image view to draw one pin bitmap at a point given in image
 * (source) coordinates. setPin stores the point, reloads the scaled bitmap and requests a redraw.
 * onDraw converts the point each frame, so the pin follows pan and zoom.
 */
package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.torvatec.museum.us.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class MarkerImageView extends SubsamplingScaleImageView {

	private PointF pin;
	private Bitmap pinBitmap;

	public MarkerImageView(Context context, AttributeSet attr) {
		super(context, attr);
		loadPinBitmap();
	}

	/**
	 * Scales the pin relative to 420 dpi: on a 560 dpi screen, a 60-pixel-wide bitmap becomes 560
	 * / 420 × 60 = 80 pixels.
	 */
	private void loadPinBitmap(){
		float density = getResources().getDisplayMetrics().densityDpi;
		pinBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_map_pin);
		float w = (density / DisplayMetrics.DENSITY_420) * pinBitmap.getWidth();
		float h = (density / DisplayMetrics.DENSITY_420) * pinBitmap.getHeight();
		pinBitmap = Bitmap.createScaledBitmap(pinBitmap, (int)w, (int)h, true);
	}

	public PointF getPin() {
		return pin;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Coordinate conversion needs the image loaded, so nothing extra is drawn until then.
		if (!isReady()) {
			return;
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true);


		if(this.pin != null && this.pinBitmap != null) {
			PointF vPin = sourceToViewCoord(this.pin);
			// These offsets put the bitmap's bottom centre on the point.
			float vX = vPin.x - (this.pinBitmap.getWidth() / 2.0f);
			float vY = vPin.y - this.pinBitmap.getHeight();
			canvas.drawBitmap(this.pinBitmap, vX, vY, paint);
		}
	}

	public void setPin(PointF sourcePin) {
		this.pin = sourcePin;
		loadPinBitmap();
		this.invalidate();
	}

}
