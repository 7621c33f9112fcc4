/*
 * Shows a popup of action views beside an anchor view, with an arrow image pointing at the anchor.
 * The constructor inflates a root layout, and setRootViewId finds the action container, the two
 * arrow images and a content layout inside it; addActionItem and removeAllActionItem then edit
 * that container. show calls prepareWindow, measures the root view, works out x and y from the
 * anchor's rectangle and the display size, places one arrow, picks an animation style, and then
 * shows the popup. Each resource id is resolved at run time with getIdentifier against the
 * context's package.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.view.Gravity;

import com.quarira.transkey.sha.Sha1Digest;

public class QuickAction extends PopupWindows
{
	/**
	 * Anchor modes for show: ANCHOR_IN_WINDOW reads window coordinates, and any other value reads
	 * screen coordinates.
	 */
	public static final int ANCHOR_IN_SCREEN = 0;
	public static final int ANCHOR_IN_WINDOW = 1;
	/**
	 * Animation styles for applyAnimation; a value outside these leaves the popup's animation
	 * unchanged.
	 */
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;
	private View rootView;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private LayoutInflater inflater;
	private ViewGroup actionContainer;
	private LinearLayout contentLayout;
	private int animStyle;
	

	public void setAnimStyle(int animStyle)
	{
		this.animStyle = animStyle;
	}

	// Picks the popup's animation style; in auto mode by where the anchor sits on the screen
	private void applyAnimation(int screenWidth, int anchorCenterX, boolean onTop)
	{
		// Left edge that an arrow of the up arrow's measured width would have if centred on the
		// anchor, used only by ANIM_AUTO; for example centre 200 and width 40 give 180. It relies
		// on show having measured the root view first.
		int arrowX = anchorCenterX - this.arrowUp.getMeasuredWidth() / 2;
		switch (this.animStyle)
		{
		default:
			return;
		case ANIM_GROW_FROM_LEFT:
		{
			int topStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
			int bottomStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
			this.popupWindow.setAnimationStyle(onTop ? topStyle : bottomStyle);
			break;
		}
		case ANIM_GROW_FROM_RIGHT:
		{
			int topStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
			int bottomStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
			this.popupWindow.setAnimationStyle(onTop ? topStyle : bottomStyle);
			break;
		}
		case ANIM_GROW_FROM_CENTER:
		{
			int topStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
			int bottomStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
			this.popupWindow.setAnimationStyle(onTop ? topStyle : bottomStyle);
			break;
		}
		case ANIM_REFLECT:
		{
			int topStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
			int bottomStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
			this.popupWindow.setAnimationStyle(onTop ? topStyle : bottomStyle);
			break;
		}
		case ANIM_AUTO:
		{
			// Screen quarters use integer division: with width 1080 the bands split at 270 and
			// 810, so arrowX 180 takes the first branch, 500 the second and 900 the last.
			if (arrowX <= screenWidth / 4)
			{
				int topStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
				int bottomStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
				this.popupWindow.setAnimationStyle(onTop ? topStyle : bottomStyle);
				return;
			}
			// Reached only when arrowX is past the first quarter, so this is the middle band.
			if ((arrowX > screenWidth / 4) && (arrowX < 3 * (screenWidth / 4)))
			{
				int topStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
				int bottomStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
				this.popupWindow.setAnimationStyle(onTop ? topStyle : bottomStyle);
				return;
			}
			int topStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
			int bottomStyle = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
			this.popupWindow.setAnimationStyle(onTop ? topStyle : bottomStyle);
			break;
		}
		}
	}

	public void addActionItem(View actionView) {
		// Views appear in the order they are added.
		this.actionContainer.addView(actionView);
	}

	public View getRootView() {
		return rootView;
	}

	private void positionArrows(int arrowId, int offsetX)
	{
		// Any id other than the resolved up-arrow id shows arrowDown.
		int upArrowId = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
		View shownArrow = arrowId == upArrowId ? this.arrowUp : this.arrowDown;
		View hiddenArrow = arrowId == upArrowId ? this.arrowDown : this.arrowUp;
		int arrowWidth = this.arrowUp.getMeasuredWidth();
		shownArrow.setVisibility(View.VISIBLE);
		((ViewGroup.MarginLayoutParams)shownArrow.getLayoutParams()).leftMargin = (offsetX - arrowWidth / 2);
		// INVISIBLE rather than GONE, so the hidden arrow still takes up its space in the layout.
		hiddenArrow.setVisibility(View.INVISIBLE);
	}

	public void setRootViewId(int layoutResId)
	{
		// Inflated with a null parent; the ids looked up below must exist in this layout, because
		// each found view is used without a null check in show, positionArrows and the item
		// methods.
		this.rootView = ((ViewGroup)this.inflater.inflate(layoutResId, null));
		int containerId = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
		this.actionContainer = ((ViewGroup)this.rootView.findViewById(containerId));
		int arrowDownId = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
		this.arrowDown = ((ImageView)this.rootView.findViewById(arrowDownId));
		int arrowUpId = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
		this.arrowUp = ((ImageView)this.rootView.findViewById(arrowUpId));
		int layoutId = this.context.getResources().getIdentifier(LabelTable.decode(""), Sha1Digest.unscrambleString(""), this.context.getPackageName());
		this.contentLayout = ((LinearLayout)this.rootView.findViewById(layoutId));
		// Hands the new root to the popup, so calling this again replaces the whole content and
		// all earlier action items.
		setContentView(this.rootView);
	}

	public QuickAction(Context context)
	{
		super(context);
		// Must be assigned before setRootViewId, which inflates through this inflater; the super
		// call has already created the popupWindow that setContentView needs.
		this.inflater = ((LayoutInflater)context.getSystemService(LabelTable.decode("")));
		int rootLayoutId = context.getResources().getIdentifier(Sha1Digest.unscrambleString(""), LabelTable.decode(""), context.getPackageName());
		setRootViewId(rootLayoutId);
		// Set after the root layout, so every new instance starts in ANIM_AUTO.
		this.animStyle = ANIM_AUTO;
	}

	public boolean isShowing()
	{
		return this.popupWindow.isShowing();
	}

	public void show(View anchor, int anchorMode, int width) {
		// Runs first, so a missing content view throws before any positioning happens.
		prepareWindow(width);
		
		int location[] = new int[2];
		int popupHeight;
		
		if (ANCHOR_IN_WINDOW == anchorMode) {
			anchor.getLocationInWindow(location);
		} else {
			anchor.getLocationOnScreen(location);
		}
		
		Rect tmpRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		this.rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measures the root so that its measured size and the arrow's measured width are known
		// before the popup is placed.
		this.rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupHeight = this.rootView.getMeasuredHeight();
		int popupWidth = this.rootView.getMeasuredWidth();
		
		int screenWidth = this.windowManager.getDefaultDisplay().getWidth();
		int screenHeight = this.windowManager.getDefaultDisplay().getHeight();
		int x;
		// If the popup would pass the right edge, its right edge is lined up with the anchor's:
		// screen 1080, anchor left 900, anchor width 100, popup 300 give x = 700. An anchor wider
		// than the popup centres it instead: left 100, width 400, popup 300 give x = 150.
		if (tmpRect.left + popupWidth > screenWidth) { x = tmpRect.left - (popupWidth - anchor.getWidth());
		} else if (anchor.getWidth() > popupWidth) { 
			x = tmpRect.centerX() - popupWidth / 2;
		} else {
			x = tmpRect.left;
		} 
		// Right alignment can push x below zero, so it is clamped to the left edge.
		if (x < 0) {
			x = 0;
		}
		
		int spaceAbove = tmpRect.top;
		int spaceBelow = screenHeight - tmpRect.bottom;
		
		// The side with more room wins, and a tie puts the popup below.
		boolean onTop = spaceAbove > spaceBelow;
		int y;
		if (onTop) {
			// Too tall for the space above: the popup is pinned near the top and the content
			// layout is shrunk, for example 500 of space with an 80-pixel anchor gives a height of
			// 420. Otherwise the popup's bottom meets the anchor's top.
			if (popupHeight > spaceAbove) { 
				y = 15;
				this.contentLayout.getLayoutParams().height = spaceAbove - anchor.getHeight();
			} else { y = tmpRect.top - popupHeight; 							  }
		} else {
			y = tmpRect.bottom;
			
			// Below the anchor, only the content layout's height is capped to the space that is
			// left; y stays at the anchor's bottom.
			if (popupHeight > spaceBelow) { this.contentLayout.getLayoutParams().height = spaceBelow; } 
		}
		
		int aboveArrowId = this.context.getResources().getIdentifier(Sha1Digest.unscrambleString(""), LabelTable.decode(""), this.context.getPackageName());
		int belowArrowId = this.context.getResources().getIdentifier(Sha1Digest.unscrambleString(""), LabelTable.decode(""), this.context.getPackageName());
				
		int arrowId;
		if (onTop) { arrowId = aboveArrowId; } else { arrowId = belowArrowId; } 
		// The offset is the anchor's centre measured from the popup's left edge, for example
		// centre 950 minus x 700 gives 250, so the arrow points at the anchor.
		positionArrows(arrowId, tmpRect.centerX() - x);
		// Gets the anchor centre in absolute coordinates, because the auto bands are fractions of
		// the screen width.
		applyAnimation(screenWidth, tmpRect.centerX(), onTop);
		// NO_GRAVITY makes x and y offsets from the top-left corner.
		this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
		
		return;
	}

	public void removeAllActionItem() {
		this.actionContainer.removeAllViews();
	}
}
