/*
 * Turns an array of drawable resource ids into square image cells for a list or grid, one cell per
 * id. Views are sized from the screen on creation and reused when recycled. The icon at position 0
 * is still loaded but kept invisible.
 */
package com.veldadex.euclidea.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ToolSequenceHintAdapter extends BaseAdapter {

	private Context context;
	private Integer[] icons;

	public ToolSequenceHintAdapter(Context c, Integer[] icons) {
		context = c;
		this.icons = icons;
	}

	public int getCount() {
		return icons.length;
	}

	public Object getItem(int position) {
		return icons[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;

		if (convertView == null) {  // if it's not recycled, initialize some attributes
			imageView = new ImageView(context);
			final DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			// Smaller screen side in dp; under 550 picks a base of 23, otherwise 44.
			float dp = Math.min(dm.widthPixels / dm.density, dm.heightPixels / dm.density);
			int w = dp < 550 ? 23 : 44;
			// Integer division runs first: densityDpi 320 / 72 = 4, times 23 gives 92 px.
			int px = dm.densityDpi / 72 * w;
			imageView.setLayoutParams(new AbsListView.LayoutParams(px, px));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setPadding(8, 8, 8, 8);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(icons[position]);
		// Both branches set visibility because a recycled view may still carry the other state.
		if (position == 0)
			imageView.setVisibility(View.INVISIBLE);
		else
			imageView.setVisibility(View.VISIBLE);
		return imageView;
	}
}
