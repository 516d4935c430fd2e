// Stand-in for the image loader that no registry serves under this name: it decodes a drawable
// resource, scales it to the asked size (b() crops it to fill that size) and sets it on a view.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class t {
	private final Context context;
	private int resId, width, height;
	private boolean crop;

	private t(Context context) {
		this.context = context;
	}

	public static t a(Context context) {
		return new t(context);
	}

	public t a(int resId) {
		this.resId = resId;
		return this;
	}

	public t a(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public t b() {
		crop = true;
		return this;
	}

	public void a(ImageView view) {
		Bitmap source = resId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resId);
		if (source == null) {
			view.setImageDrawable(null);
			return;
		}
		if (width <= 0 || height <= 0) {
			view.setImageBitmap(source);
			return;
		}
		int w = source.getWidth(), h = source.getHeight();
		if (crop) {
			float scale = Math.max((float) width / w, (float) height / h);
			w = Math.round(width / scale);
			h = Math.round(height / scale);
		}
		Bitmap part = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
		view.setImageBitmap(Bitmap.createScaledBitmap(part, width, height, true));
	}
}
