/*
 * Arranges children in lines that wrap when the next child would pass the available length. Lines
 * run left to right in horizontal orientation and top to bottom in vertical orientation. onMeasure
 * does all the work: it measures each child, decides the line breaks, stores each child's top-left
 * corner in its LayoutParams through setPosition, and sizes the layout from the longest line and
 * the total line thickness. onLayout then only places children at those stored corners, so it
 * relies on a measure pass having run first. Spacing comes from the child's LayoutParams when set,
 * otherwise from the layout's defaults, and maxLines hides children past the limit by making them
 * GONE.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int horizontalSpacing = 14;
	private int verticalSpacing = 14;
	private int orientation = HORIZONTAL;
	/**
	 * Values of zero or below turn the line limit off; only a positive value makes onMeasure hide
	 * children.
	 */
	private int maxLines = -1;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	private Paint createPaint(int color) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeWidth(2f);
		return paint;
	}

	/**
	 * Falls back to the layout-wide spacing while the child's value still holds the NO_SPACING
	 * sentinel; vertical spacing below follows the same rule.
	 */
	private int getHorizontalSpacing(final LayoutParams lp) {
		return lp.horizontalSpacingSpecified() ? lp.horizontalSpacing : this.horizontalSpacing;
	}

	private int getVerticalSpacing(final LayoutParams lp) {
		return lp.verticalSpacingSpecified() ? lp.verticalSpacing : this.verticalSpacing;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Rejecting other types makes the framework convert them through generateLayoutParams,
		// which keeps the casts in onLayout and onMeasure valid.
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(final AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();

			// x and y were computed in onMeasure with padding already included, so no offset from
			// left or top is added here.
			int childLeft = lp.x;
			int childTop = lp.y;

			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());

		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		int widthMode, heightMode, widthSize, heightSize;

		widthSize = MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingRight() - this.getPaddingLeft();

		heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int paddingVertical = getPaddingTop() + getPaddingBottom();

		widthMode = MeasureSpec.getMode(widthMeasureSpec);
		heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// in vertical orientation lines run along the height
		int mode;
		if (this.orientation == HORIZONTAL) {
			mode = widthMode;
		} else {
			mode = heightMode;
			// In vertical orientation widthSize is reused as the available length along a line,
			// the height minus vertical padding, so the wrap test below works the same in both
			// orientations.
			widthSize = heightSize-paddingVertical;
		}

		int lineThicknessWithSpacing = 0;
		int lineThickness = 0;
		int lineLengthWithSpacing = 0;

		int prevLinePosition = 0;
		int lineNumber = 1;

		int controlMaxLength = 0;
		int controlMaxThickness = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Once a line past the limit has started, every remaining child is hidden without
			// being measured; hiddenByLimit marks it so a later pass with more room can show it
			// again.
			if (this.maxLines > 0 && lineNumber > this.maxLines) {
				lp.hiddenByLimit = true;
				child.setVisibility(View.GONE);
				continue;
			} else if (child.getVisibility() == View.GONE && !lp.hiddenByLimit) {
				continue;
			}

			child.measure(
					getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));

			final int horizontalSpacing = this.getHorizontalSpacing(lp);
			final int verticalSpacing = this.getVerticalSpacing(lp);

			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();

			final int childLength;
			final int childThickness;
			final int lengthSpacing;
			final int thicknessSpacing;
			if (this.orientation == HORIZONTAL) {
				childLength = childWidth;
				childThickness = childHeight;
				lengthSpacing = horizontalSpacing;
				thicknessSpacing = verticalSpacing;
			} else {
				childLength = childHeight;
				childThickness = childWidth;
				lengthSpacing = verticalSpacing;
				thicknessSpacing = horizontalSpacing;
			}

			// lineLengthWithSpacing is the end of the previous child plus spacing, so lineLength
			// is where this child would end. With available length 100, spacing 14 and widths 40,
			// 40, 30, the first two end at 40 and 94 and fit, while the third gives 108 + 30 = 138
			// and wraps.
			int lineLength = lineLengthWithSpacing + childLength;
			lineLengthWithSpacing = lineLength + lengthSpacing;

			// An UNSPECIFIED spec never wraps by size, so everything stays on one line unless a
			// child asks for newLine.
			boolean startNewLine = lp.newLine || (mode != MeasureSpec.UNSPECIFIED && lineLength > widthSize);

			if (startNewLine) {
				// The new line starts after the thickest child of the previous line plus its
				// spacing.
				prevLinePosition += lineThicknessWithSpacing;
				lineNumber++;

				if (this.maxLines > 0 && lineNumber > this.maxLines) {
					lp.hiddenByLimit = true;
					child.setVisibility(View.GONE);
					continue;
				}

				lineThickness = childThickness;
				lineLength = childLength;
				// Restarts the running totals with this child as the first item of the new line;
				// in the example the third child ends at 30 and the next one would start at 44.
				lineThicknessWithSpacing = childThickness + thicknessSpacing;
				lineLengthWithSpacing = lineLength + lengthSpacing;
			}

			// A child hidden by the limit on an earlier pass that now fits is made visible again.
			if (lp.hiddenByLimit) {
				lp.hiddenByLimit = false;
				child.setVisibility(View.VISIBLE);
			}

			lineThicknessWithSpacing = Math.max(lineThicknessWithSpacing, childThickness + thicknessSpacing);
			lineThickness = Math.max(lineThickness, childThickness);

			if (this.orientation == HORIZONTAL) {
				// lineLength minus the child's own size gives its start along the line; in the
				// example the second child starts at 94 - 40 = 54 after the left padding.
				lp.setPosition(getPaddingLeft() + lineLength - childWidth, getPaddingTop() + prevLinePosition);
			} else {
				lp.setPosition(getPaddingLeft() + prevLinePosition, getPaddingTop() + lineLength - childHeight);
			}

			controlMaxLength = Math.max(controlMaxLength, lineLength);
			// Overwritten for each child, so after the loop it holds the last line's offset plus
			// its thickness, the total content thickness.
			controlMaxThickness = prevLinePosition + lineThickness;

		}

		int maxLength;
		int maxThickness;
		if (this.orientation == HORIZONTAL) {
			maxLength = controlMaxLength + (this.getPaddingLeft() + this.getPaddingRight());
			maxThickness = this.getPaddingBottom() + this.getPaddingTop() + controlMaxThickness;
		} else {
			maxLength = controlMaxLength + (this.getPaddingBottom() + this.getPaddingTop());
			maxThickness = this.getPaddingLeft() + this.getPaddingRight() + controlMaxThickness;
		}
		// resolveSize fits the content size to the parent's spec; in vertical orientation length
		// maps to height and thickness to width.
		if (this.orientation == HORIZONTAL) {
			this.setMeasuredDimension(resolveSize(maxLength, widthMeasureSpec), resolveSize(maxThickness, heightMeasureSpec));
		} else {
			this.setMeasuredDimension(resolveSize(maxThickness, widthMeasureSpec), resolveSize(maxLength, heightMeasureSpec));
		}

	}

	public void setMaxLines(final int maxLines) {
		this.maxLines = maxLines;
	}

	public void setVerticalSpacing(final int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		/**
		 * -1 marks spacing that was not set on this child.
		 */
		private static int NO_SPACING = -1;

		private int y;
		private int x;
		private int horizontalSpacing = NO_SPACING;
		private int verticalSpacing = NO_SPACING;
		private boolean newLine = false;
		/**
		 * Set when onMeasure hid the child because of maxLines, as distinct from a child hidden by
		 * other code.
		 */
		private boolean hiddenByLimit = false;

		public LayoutParams(final int width, final int height) {
			super(width, height);
		}

		public LayoutParams(final Context c, final AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(final ViewGroup.LayoutParams lp) {
			super(lp);
		}

		public boolean horizontalSpacingSpecified() {
			return horizontalSpacing != NO_SPACING;
		}

		public void setPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public boolean verticalSpacingSpecified() {
			return verticalSpacing != NO_SPACING;
		}
	}

}
