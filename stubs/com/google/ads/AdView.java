/*
 * Stand-in for the ad SDK's banner view (the SDK cannot be had here and no ad server is
 * reached): a plain View that shows a banner with the word "Ad" and reports every loadAd as a
 * received ad to its listener. See README.md, "Stand-ins".
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View implements Ad {

	private final AdSize size;
	private AdListener listener;
	private final Paint paint = new Paint();

	/**
	 * publisherId is ignored here; the SDK uses it to choose which ads to request.
	 */
	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		this.size = size;
		paint.setAntiAlias(true);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores the request and at once calls onReceiveAd on the caller's thread, never
	 * onFailedToReceiveAd; the SDK fetches over the network and reports success or failure later.
	 */
	public void loadAd(AdRequest request) {
		invalidate();
		if (listener != null) {
			listener.onReceiveAd(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(getDefaultSize((int) (size.width * density), widthMeasureSpec),
				(int) (size.height * density));
	}

	/**
	 * Always paints the same placeholder banner, with no ad content.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(0xfff5b041);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(getHeight() / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.68f, paint);
	}
}
