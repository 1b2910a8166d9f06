/*
 * An expandable list that lets the user drag a child row to a new place. A touch down in the
 * rightmost 50 pixels of a child row starts a drag: onTouchEvent records the row's group and child
 * in dragStart, beginDrag puts a bitmap snapshot of the row in a floating window, and each move
 * calls updateDragImage to slide that window vertically. On release, or on any other action that
 * is not a move, onTouchEvent works out dropTarget from where the finger is, endDrag removes the
 * floating window, and the drop listener receives both positions. The drag listener is told of the
 * start, each move and the end.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;

public class DragNDropExpandableListView extends ExpandableListView {


	/**
	 * Receives the dragged row as {group, child} and the target as {group, child}, or {-1, -1}
	 * when no target was found; both arrays are this view's own fields and are overwritten by the
	 * next drag.
	 */
	public interface DropListener {
		void onDrop(int[] from, int[] to);
	}

	public interface RemoveListener {
	}

	public interface DragListener {
		void onDragStart(View itemView);

		void onDragMove(int x, int y, DragNDropExpandableListView listView);

		void onDragEnd(View itemView);
	}

	DropListener dropListener;
	RemoveListener removeListener;
	DragListener dragListener;
	/**
	 * Flat list position of the touched row, kept from touch down so the row can be found again on
	 * release.
	 */
	int dragSourcePosition;
	/**
	 * Distance used to place the floating window relative to the finger; onTouchEvent shows how it
	 * is derived.
	 */
	int touchOffset;
	/**
	 * Must be able to supply the window service, since the floating image is added through the
	 * WindowManager.
	 */
	Context context;
	/**
	 * The floating snapshot window; it is non-null only between beginDrag and endDrag.
	 */
	ImageView dragImage;

	/**
	 * True from a qualifying touch down until the next action that is neither a down nor a move;
	 * while it is true, every touch event is consumed here.
	 */
	boolean dragging;

	int[] dragStart = new int[2];
	int[] dropTarget = new int[2];


	public DragNDropExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Only the vertical position follows the finger; the window's x offset stays 0.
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

		// Removes any floating image left from an earlier drag before a new one is made.
		endDrag(position);

		// position is an index among the visible children, not a flat list position.
		itemView = getChildAt(position);
		if (itemView == null) {
			return;
		}

		// The drawing cache has to be enabled before getDrawingCache can return the row's bitmap.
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
		// FLAG_NOT_TOUCHABLE lets touches pass through the floating window to this list, so it
		// keeps receiving the move and up events.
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
	 * position is a visible-child index; onDragEnd receives that row, or null if the index no
	 * longer matches a child on screen.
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

		long elPosition;

		// Coordinates are relative to this view; the flat position under the finger is turned into
		// a packed expandable position so its type, group and child can be read.
		action = event.getAction();
		x = (int) event.getX();
		y = (int) event.getY();

		final int pos = this.pointToPosition(x, y);
		final long expPos = this.getExpandableListPosition(pos);

		// A drag starts only when a child row is touched near its right edge
		if (action == MotionEvent.ACTION_DOWN && x > this.getWidth() - 50 && ExpandableListView.getPackedPositionType(expPos) == android.widget.ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			dragging = true;
		}

		if (dragging) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					dragSourcePosition = pos;
					dragStart[0] = ExpandableListView.getPackedPositionGroup(expPos);
					dragStart[1] = ExpandableListView.getPackedPositionChild(expPos);
					if (ExpandableListView.getPackedPositionType(expPos) == PACKED_POSITION_TYPE_NULL) {
						break;
					}
					// Converts the flat position to an index among the visible children for
					// getChildAt and beginDrag.
					int firstPos = pos - this.getFirstVisiblePosition();
					touchOffset = y - this.getChildAt(firstPos).getTop();

					// Example: a touch at y=120 on a row whose top is 100, with rawY=320 because
					// the view starts 200 pixels down the screen, gives touchOffset = 20 - 200 =
					// -180, so y - touchOffset = 300, the row's top in screen coordinates, which
					// is where the floating window goes.
					touchOffset -= ((int) event.getRawY()) - y;

					beginDrag(firstPos, y);
					// Places the image at once and sends the first onDragMove.
					updateDragImage(x, y);

					break;
				case MotionEvent.ACTION_MOVE:
					updateDragImage(x, y);
					break;


				// Any action other than a down or a move, including up and cancel, ends the drag
				// and reports a drop.
				default:
					dragging = false;

					// Over a group header with a group index below 1000, the target is that
					// group's first child slot; for example, dropping on group 2 gives {2, 0}.
					if (ExpandableListView.getPackedPositionType(expPos) == android.widget.ExpandableListView.PACKED_POSITION_TYPE_GROUP && ExpandableListView.getPackedPositionGroup(expPos) < 1000) {
						dropTarget[0] = ExpandableListView.getPackedPositionGroup(expPos);
						dropTarget[1] = 0;
					} else if (ExpandableListView.getPackedPositionType(expPos) == android.widget.ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
						dropTarget[0] = ExpandableListView.getPackedPositionGroup(expPos);
						dropTarget[1] = ExpandableListView.getPackedPositionChild(expPos);
					} else if (y < 0) {
						elPosition = this.getExpandableListPosition(this.getFirstVisiblePosition());

						if (ExpandableListView.getPackedPositionType(elPosition) != android.widget.ExpandableListView.PACKED_POSITION_TYPE_NULL) {
							if (ExpandableListView.getPackedPositionType(elPosition) == android.widget.ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
								dropTarget[0] = ExpandableListView.getPackedPositionGroup(elPosition);
								dropTarget[1] = 0;
							} else {
								dropTarget[0] = ExpandableListView.getPackedPositionGroup(elPosition);
								dropTarget[1] = ExpandableListView.getPackedPositionChild(elPosition);

							}
						}

					} else if (this.getLastVisiblePosition() != -1 && this.getChildAt(this.getLastVisiblePosition() - this.getFirstVisiblePosition()) != null) {
							if (y > getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom()) {
								elPosition = this.getExpandableListPosition(this.getLastVisiblePosition());

								if (ExpandableListView.getPackedPositionType(elPosition) != android.widget.ExpandableListView.PACKED_POSITION_TYPE_NULL) {
									if (ExpandableListView.getPackedPositionType(elPosition) == android.widget.ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
										dropTarget[0] = ExpandableListView.getPackedPositionGroup(elPosition);
										dropTarget[1] = 0;
									} else {
										if (ExpandableListView.getPackedPositionType(elPosition) == android.widget.ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
											dropTarget[0] = ExpandableListView.getPackedPositionGroup(elPosition);
											// In the drag's own group the last child's index is
											// used as is, while any other group gets one past it:
											// a last row of {3, 4} gives {3, 4} when dragging
											// within group 3 and {3, 5} when dragging from another
											// group.
											if (dropTarget[0] == dragStart[0]) {
												dropTarget[1] = ExpandableListView.getPackedPositionChild(elPosition);
											} else {
												dropTarget[1] = ExpandableListView.getPackedPositionChild(elPosition) + 1;
											}
										}
									}
								}
							} else {
								// Within the list's height but below the last row there is no
								// target.
								dropTarget[0] = -1;
								dropTarget[1] = -1;
							}
						} else {
							dropTarget[0] = -1;
							dropTarget[1] = -1;

						}
					// Converts the stored flat source position to a visible-child index for the
					// onDragEnd callback.
					endDrag(dragSourcePosition - this.getFirstVisiblePosition());
					if (dropListener != null) {
						// Called at the end of every drag, even when dropTarget is {-1, -1}, so
						// the listener has to check for that case.
						dropListener.onDrop(dragStart, dropTarget);
					}
					break;
			}
			// Consuming the events keeps the list from scrolling or clicking while a row is being
			// dragged.
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Replaces the context used for the window service; it has to be set before a drag starts.
	 */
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
}
