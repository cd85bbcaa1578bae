/*
 * A custom View that draws twelve color swatches in a four-column grid and lets the user pick one
 * by touch. onMeasure and onDraw size everything from a cell of 48dp. onTouchEvent maps a finger
 * lift to a grid index, stores that color, redraws so its border is highlighted, and fires the
 * click listener given at construction, which can then read getColor.
 */
package com.bridania.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字色选择：4x3 的色块，点一下选中（加框）并通知点击监听，getColor 取当前颜色
 */
public class ColorPickerDialog extends View {

	private static final int[] COLORS = {0xFF3A3529, Color.BLACK, 0xFF333333, 0xFF666666,
			0xFF5B3A1E, 0xFF1E3A5B, 0xFF1E5B2A, 0xFF7A1E1E,
			0xFFB0B0B0, 0xFFD8D8D8, 0xFFC9B48A, Color.WHITE};
	private static final int COLUMNS = 4;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int cell;
	private int color;

	public ColorPickerDialog(Context context, OnClickListener listener, int color) {
		super(context);
		setOnClickListener(listener);
		this.color = color;
		cell = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rows come from integer division of the color count by the column count: 12 colors over 4
		// columns give 3 rows.
		setMeasuredDimension(cell * COLUMNS, cell * (COLORS.length / COLUMNS));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// gap is an eighth of a cell. Fills are inset by a full gap and borders by half a gap, so
		// each border sits in the space between swatches.
		int gap = cell / 8;
		for (int i = 0; i < COLORS.length; i++) {
			// Swatch i sits at column i % 4 and row i / 4, so index 6 is column 2, row 1.
			int l = i % COLUMNS * cell, t = i / COLUMNS * cell;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(COLORS[i]);
			canvas.drawRect(l + gap, t + gap, l + cell - gap, t + cell - gap, paint);
			paint.setStyle(Paint.Style.STROKE);
			// Only a swatch equal to the current color gets the thick highlighted border; a
			// starting color absent from the table leaves every swatch with a thin gray border.
			paint.setStrokeWidth(COLORS[i] == color ? gap : 1);
			paint.setColor(COLORS[i] == color ? 0xFFE08A00 : Color.GRAY);
			canvas.drawRect(l + gap / 2f, t + gap / 2f, l + cell - gap / 2f, t + cell - gap / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Example with a cell of 96: a lift at x 200, y 100 gives row 1, column 2, index 6.
			// The x bound stops a lift right of the grid, such as x 400, from wrapping into index
			// 4 on the next row.
			int i = (int) (event.getY() / cell) * COLUMNS + (int) (event.getX() / cell);
			if (i >= 0 && i < COLORS.length && event.getX() < cell * COLUMNS) {
				color = COLORS[i];
				invalidate();
				performClick();
			}
		}
		// Returning true for every action claims the DOWN event, which is what lets the later UP
		// reach this method.
		return true;
	}
}
