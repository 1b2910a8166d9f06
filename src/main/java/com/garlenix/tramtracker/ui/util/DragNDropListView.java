/*
 * A list view that lets the user drag a row to another position. A touch down in the rightmost 50
 * pixels of any row starts a drag: onTouchEvent records the flat source position, beginDrag floats
 * a bitmap of the row in its own window, and each move slides that window vertically through
 * updateDragImage. A release or cancel works out the drop position, removes the image in endDrag,
 * and passes the source and target positions to the drop listener.
 */
package com.garlenix.tramtracker.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

public class DragNDropListView extends ListView {
	DropListener dropListener;
	RemoveListener removeListener;
	DragListener dragListener;
	int dragSourcePosition;
	/**
	 * Flat list position the row was dropped on, or INVALID_POSITION.
	 */
	int dropPosition;
	/**
	 * Finger offset used to place the floating image; it is derived in onTouchEvent.
	 */
	int touchOffset;
	Context context;
	ImageView dragImage;

	/**
	 * Set by a qualifying touch down and cleared by any action that is neither a down nor a move.
	 */
	boolean dragging;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Only the window's y follows the finger; its x offset is kept at 0.
	 */
	private void updateDragImage(int x, int y) {
		WindowManager wm;
		WindowManager.LayoutParams params;

		if (dragImage != null) {
			params = (WindowManager.LayoutParams) dragImage
					.getLayoutParams();
			params.x = 0;
			params.y = y - touchOffset;

			wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.updateViewLayout(dragImage, params);

			if (dragListener != null) {
				dragListener.onDragMove(x, y, this);
			}
		}
	}

	private void beginDrag(int position, int y) {
		View itemView;
		Bitmap bitmap;
		WindowManager wm;
		WindowManager.LayoutParams dragParams;
		ImageView viewToDrag;

		// Clears any floating image still shown from an earlier drag.
		endDrag(position);

		itemView = getChildAt(position);
		if (itemView == null) {
			return;
		}

		itemView.setDrawingCacheEnabled(true);
		if (dragListener != null) {
			dragListener.onDragStart(itemView);
		}
		bitmap = Bitmap.createBitmap(itemView.getDrawingCache());

		// Floating snapshot of the row that follows the finger
		dragParams = new WindowManager.LayoutParams();
		dragParams.gravity = Gravity.TOP;
		dragParams.x = 0;
		dragParams.y = y - touchOffset;
		dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not touchable, so touch events keep reaching this list during the drag.
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.windowAnimations = 0;

		viewToDrag = new ImageView(context);
		viewToDrag.setImageBitmap(bitmap);

		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.addView(viewToDrag, dragParams);

		dragImage = viewToDrag;
	}

	/**
	 * position is a visible-child index; onDragEnd receives that row, or null if it is off screen.
	 */
	private void endDrag(int position) {
		WindowManager wm;

		if (dragImage != null) {
			if (dragListener != null) {
				dragListener.onDragEnd(getChildAt(position));
			}
			dragImage.setVisibility(GONE);
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(dragImage);
			dragImage.setImageDrawable(null);
			dragImage = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action;
		int x;
		int y;

		action = event.getAction();
		x = (int) event.getX();
		y = (int) event.getY();

		// A drag starts only when a row is touched near its right edge
		if (action == MotionEvent.ACTION_DOWN && x > this.getWidth() - 50) {
			dragging = true;
		}

		if (dragging) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					dragSourcePosition = pointToPosition(x, y);
					// A touch down on no row still sets dragging but creates no image, so later
					// moves do nothing and the release reports no drop.
					if (dragSourcePosition == ListView.INVALID_POSITION) {
						break;
					}

					int firstPos = dragSourcePosition - this.getFirstVisiblePosition();
					touchOffset = y - getChildAt(firstPos).getTop();

					// Example: a touch at y=120 on a row whose top is 100, with rawY=320, gives
					// touchOffset = 20 - 200 = -180, so the window's y = 120 + 180 = 300, the
					// row's top on screen.
					touchOffset -= ((int) event.getRawY()) - y;

					beginDrag(firstPos, y);
					updateDragImage(x, y);

					break;
				case MotionEvent.ACTION_MOVE:
					updateDragImage(x, y);
					break;


				default:
					dragging = false;

					// A drop above the list lands on the first visible row, a drop below the last
					// visible row's bottom lands on the last visible row, and any other drop lands
					// on the row under the finger.
					if (y < 0) {
						dropPosition = this.getFirstVisiblePosition();
					} else if (y > getChildAt(this.getLastVisiblePosition() - this.getFirstVisiblePosition()).getBottom()) {
						dropPosition = this.getLastVisiblePosition();
					} else {
						dropPosition = pointToPosition(x, y);
						if (dropPosition == ListView.INVALID_POSITION) {
							dropPosition = ListView.INVALID_POSITION;
						}

					}
					endDrag(dragSourcePosition - this.getFirstVisiblePosition());
					// The drop is reported only when both the source and the target are real rows.
					if (dropListener != null && dragSourcePosition != ListView.INVALID_POSITION && dropPosition != ListView.INVALID_POSITION) {
						dropListener.onDrop(dragSourcePosition, dropPosition);
					}
					break;
			}
			// All events are consumed while dragging, so the list does not scroll under the
			// finger.
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	public interface DragListener {
		void onDragStart(View itemView);

		void onDragMove(int x, int y, DragNDropListView listView);

		void onDragEnd(View itemView);
	}

	public interface DropListener {
		/**
		 * from and to are flat list positions, and neither is INVALID_POSITION when this is
		 * called.
		 */
		void onDrop(int from, int to);
	}

	public interface RemoveListener {
	}
}
