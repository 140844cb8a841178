/*
 * Gives every cell half of grid_item_spacing on each side, so neighbours end up a full gap apart
 * and the outer edges half a gap.
 */
package com.evretec.northernlights;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts an even gap between the cells of a grid.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

	private final int halfGap;

	public GridItemDecoration(Context context) {
		// Integer division: 5 px gives 2 per side.
		halfGap = context.getResources().getDimensionPixelSize(R.dimen.grid_item_spacing) / 2;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(halfGap, halfGap, halfGap, halfGap);
	}
}
