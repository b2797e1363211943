/*
 * Draws one small view per ViewPager page in a centred horizontal row, and animates the two views
 * that change when the selected page changes. Sizes, margins, animators and drawables come from
 * XML attributes, and initDefaults fills in fallbacks during construction. setViewPager builds the
 * row from the adapter's count. It also registers a page listener that moves the selection and a
 * data observer that rebuilds the row when the count changes. lastPosition links these paths: it
 * names the child that the next page selection switches back to the unselected look.
 */
package com.torvatec.museum.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;


import com.torvatec.museum.us.R;

public class CircleIndicator extends LinearLayout {

	/**
	 * -1 marks a size not yet given; initDefaults swaps any negative value for 5dp.
	 */
	private int itemMargin = -1;
	private int itemWidth = -1;
	private int itemHeight = -1;

	private int animatorResId = R.animator.scale_with_alpha;
	/**
	 * 0 means there is no separate reverse animator, so the forward one is played backwards.
	 */
	private int reverseAnimatorResId = 0;

	private int selectedDrawableResId = R.drawable.white_radius;
	private int unselectedDrawableResId = R.drawable.white_radius;

	private ViewPager viewPager;

	private Animator animatorIn;
	private Animator animatorOut;

	// Zero-duration animators used when the indicators are (re)created
	private Animator selectedAnimator;
	private Animator unselectedAnimator;

	/**
	 * Index of the child shown as selected, or -1 when there is none, as before the first page
	 * selection.
	 */
	private int lastPosition = -1;


	public CircleIndicator(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Runs after readAttributes, so it only fills what the XML left unset. Each of the four
	 * animators is inflated separately, so the page listener and addIndicator can retarget them
	 * independently. The selected and unselected animators get zero duration, so starting them
	 * puts a new indicator straight into the end state instead of animating it.
	 */
	private void initDefaults(Context context) {
		itemWidth = (itemWidth < 0) ? dpToPx(5) : itemWidth;
		itemHeight = (itemHeight < 0) ? dpToPx(5) : itemHeight;
		itemMargin = (itemMargin < 0) ? dpToPx(5) : itemMargin;

		animatorResId = (animatorResId == 0) ? R.animator.scale_with_alpha : animatorResId;
		animatorIn = createAnimator(context);
		selectedAnimator = createAnimator(context);
		selectedAnimator.setDuration(0);
		animatorOut = createReverseAnimator(context);
		unselectedAnimator = createReverseAnimator(context);
		unselectedAnimator.setDuration(0);

		selectedDrawableResId = (selectedDrawableResId == 0) ? R.drawable.white_radius : selectedDrawableResId;
		// With no separate unselected drawable, both states share one drawable and differ only by
		// animation.
		unselectedDrawableResId = (unselectedDrawableResId == 0) ? selectedDrawableResId : unselectedDrawableResId;
	}

	/**
	 * Example: with ci_animator_reverse unset, the forward animator is loaded again and given
	 * ReverseInterpolator, so a fade from 0 to 1 plays from 1 back to 0.
	 */
	private Animator createReverseAnimator(Context context) {
		Animator animator;
		if (reverseAnimatorResId == 0) {
			animator = AnimatorInflater.loadAnimator(context, animatorResId);
			animator.setInterpolator(new ReverseInterpolator());
		} else {
			animator = AnimatorInflater.loadAnimator(context, reverseAnimatorResId);
		}
		return animator;
	}

	private Animator createAnimator(Context context) {
		return AnimatorInflater.loadAnimator(context, animatorResId);
	}

	/**
	 * The same Animator instance is retargeted and restarted for every indicator. Because its
	 * duration is zero, each view is left at the end values before the next call.
	 */
	private void addIndicator(int backgroundDrawableId, Animator animator) {
		View indicator = new View(getContext());
		indicator.setBackgroundResource(backgroundDrawableId);
		addView(indicator, itemWidth, itemHeight);
		LayoutParams params = (LayoutParams) indicator.getLayoutParams();
		params.leftMargin = itemMargin;
		params.rightMargin = itemMargin;
		indicator.setLayoutParams(params);
		animator.setTarget(indicator);
		animator.start();
	}

	/**
	 * Needs a non-null viewPager with an adapter; an empty adapter leaves the row empty. Exactly
	 * one child, the one at the pager's current item, gets the selected look, so child index
	 * equals page index.
	 */
	private void createIndicators() {
		removeAllViews();
		int count = viewPager.getAdapter().getCount();
		if (count <= 0) {
			return;
		}
		int currentItem = viewPager.getCurrentItem();

		for (int i = 0; i < count; i++) {
			if (currentItem == i) {
				addIndicator(selectedDrawableResId, selectedAnimator);
			} else {
				addIndicator(unselectedDrawableResId, unselectedAnimator);
			}
		}
	}

	/**
	 * With no attributes the field initialisers stay in place; otherwise unset dimensions come
	 * back as -1 for initDefaults to fill.
	 */
	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);

		itemWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
		itemHeight = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
		itemMargin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);

		animatorResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.scale_with_alpha);
		reverseAnimatorResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, 0);

		selectedDrawableResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.white_radius);
		unselectedDrawableResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, selectedDrawableResId);

		typedArray.recycle();
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		readAttributes(context, attrs);
		initDefaults(context);
	}

	/**
	 * Rebuilds only when the adapter's count differs from the number of children, so plain content
	 * changes leave the row alone. A lastPosition at or beyond the new count becomes -1, so no
	 * removed child is looked up later.
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			int count = viewPager.getAdapter().getCount();
			if (count == getChildCount()) {
				return;
			}
			int currentItem = viewPager.getCurrentItem();
			if (lastPosition < count) {
				lastPosition = currentItem;
			} else {
				lastPosition = -1;
			}
			createIndicators();
		}
	};

	/**
	 * Rounds to the nearest pixel: 5dp at density 2.75 gives 13.75 + 0.5 = 14.25, which the cast
	 * turns into 14.
	 */
	public int dpToPx(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A null pager, or one without an adapter, is stored but nothing else happens. The final call
	 * to onPageSelected applies the animated selection to the current item right after the row is
	 * built.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		if ((viewPager == null) || (viewPager.getAdapter() == null)) {
			return;
		}
		createIndicators();
		PageChangeListener pageChangeListener = new PageChangeListener();
		this.viewPager.removeOnPageChangeListener(pageChangeListener);
		this.viewPager.addOnPageChangeListener(pageChangeListener);
		this.viewPager.getAdapter().registerDataSetObserver(dataSetObserver);

		pageChangeListener.onPageSelected(this.viewPager.getCurrentItem());
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Both shared animators are stopped before retargeting, so a running transition does not
		 * keep driving the old views. Example: moving from page 1 to page 2 plays animatorOut on
		 * child 1 with the unselected drawable, plays animatorIn on child 2 with the selected one,
		 * then stores 2.
		 */
		@Override
		public void onPageSelected(int position) {
			if ((viewPager.getAdapter() == null) || (viewPager.getAdapter().getCount() <= 0)) {
				return;
			}

			if (animatorOut.isRunning()) {
				animatorOut.end();
				animatorOut.cancel();
			}

			if (animatorIn.isRunning()) {
				animatorIn.end();
				animatorIn.cancel();
			}

			if (lastPosition >= 0) {
				View lastIndicator = getChildAt(lastPosition);
				lastIndicator.setBackgroundResource(unselectedDrawableResId);
				animatorOut.setTarget(lastIndicator);
				animatorOut.start();
			}

			View currentIndicator = getChildAt(position);
			currentIndicator.setBackgroundResource(selectedDrawableResId);
			animatorIn.setTarget(currentIndicator);
			animatorIn.start();

			lastPosition = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Mirrors the input: 0 maps to 1, 0.25 to 0.75 and 1 to 0, so an animation runs from its end
	 * back to its start.
	 */
	private class ReverseInterpolator implements Interpolator {

		@Override
		public float getInterpolation(float value) {
			return Math.abs(1.0f - value);
		}
	}
}
