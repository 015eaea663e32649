/*
 * Base fragment that shows subclass-supplied pages in a ViewPager with a synced TabLayout.
 * onCreateView finds both views, then onActivityCreated asks the subclass for pages, titles and
 * images, wires the adapter and listeners, jumps to the start index and restores any saved pager
 * state. Both the adapter and this fragment listen to page changes: the adapter records the
 * position for getCurrentFragment, and the fragment forwards selections to the
 * onPageSelected(Fragment, int) hook. Activity results are passed to every page.
 */
package com.welvelin.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvelin.R;

import java.util.ArrayList;

/**
 * Base fragment showing a set of pages in a ViewPager with a TabLayout.
 */
public abstract class SlideTabAbsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	public static final String TAG = "SlideTabFragment";
    /**
     * Bundle key under which the ViewPager's own saved state is stored.
     */
    private static final String PAGER_STATE = "pagerState";
	/**
	 * Rebuilt on each checkAndInitPager call; index i of pages, titles and images describes the
	 * same tab.
	 */
	private ArrayList<Fragment> mPages;
	private ArrayList<String> mTitles;
	private ArrayList<Integer> mImagesResId;
	/**
	 * Written only by the adapter's onPageSelected; stays 0 until a page change is reported.
	 */
	private int currentPosition = 0;

	// elements
	private ViewPager mViewPager;
	private SwipePagerAdapter mAdapter;
	private TabLayout mTabLayout;

	// keep instance
	private Parcelable mPagerState = null;

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, yet onActivityCreated still asks
		// the subclass for fresh page lists each time.
		setRetainInstance(true);
		// Agregamos el titulo del fragment de acuerdo al getTitle
		getActivity().setTitle(getTitle());
				
	}

	/**
	 * The pager is built only with at least one page plus a non-empty title or image list, e.g.
	 * two pages, two titles and null images passes; with no pages the pager has no adapter.
	 */
	protected void checkAndInitPager() {
		mPages = getPages();
		mTitles = getPagesTitles();
		mImagesResId = getPagesImages();
		if (mPages != null && mPages.size() > 0 && (
				(mTitles != null && mTitles.size() > 0) ||
				(mImagesResId != null && mImagesResId.size() > 0))) {
			initViewPager();
		}
	}

	private void initViewPager() {
		// Both views come from onCreateView; if the layout lacks either id, nothing is wired.
		if (mViewPager != null && mTabLayout != null) {
			mAdapter = new SwipePagerAdapter(getChildFragmentManager());
			// With the default limit of 1, one page on each side of the visible one is kept alive.
			mViewPager.setOffscreenPageLimit(getOffscreenPageLimit());
			mViewPager.addOnPageChangeListener(this);
			// The adapter follows the position too, for getCurrentFragment.
			mViewPager.addOnPageChangeListener(mAdapter);

			// keep the TabLayout in sync with the pager
            mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
            mViewPager.setAdapter(mAdapter);
            
            // Set up the TabLayout using the ViewPager.
            mTabLayout.setTabsFromPagerAdapter(mAdapter);
            
            // when the TabLayout is changed, update the ViewPager with that change.
            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
            
            // Configure start position
            mViewPager.setCurrentItem(getStartIndex(), false);
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is attached first so the restored state applies to a populated pager.
		checkAndInitPager();
		if (savedInstanceState != null) {
			// State from the Bundle wins when present; otherwise the field keeps what it already
			// holds.
			mPagerState = savedInstanceState.getParcelable(PAGER_STATE);
		}
		if (mPagerState != null && mViewPager != null) {
			mViewPager.onRestoreInstanceState(mPagerState);
		}
		// Cleared so old state is not applied again on a later onActivityCreated.
		mPagerState = null;
	}

    // Save current state
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Requires onCreateView to have found the pager.
        mPagerState = mViewPager.onSaveInstanceState();
        outState.putParcelable(PAGER_STATE, mPagerState);
    }

	protected int getStartIndex() {
		// Subclasses override this to open on another tab; the jump is made without animation.
		return 0;
	}
	
	protected int getCurrentItem() {
		return mViewPager.getCurrentItem();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container.
		View rootView = inflater.inflate(getLayoutId(), container, false);

		mViewPager = (ViewPager)rootView.findViewById(getPagerId());
		mTabLayout = (TabLayout)rootView.findViewById(getPagerSlidingTabStripId());

		return rootView;
	}

	protected boolean getShouldExpand() {
		return false;
	}

	protected int getPagerSlidingTabStripId() {
		return R.id.tab_layout;
	}

	protected int getOffscreenPageLimit() {
		return 1;
	}
	
	protected int getLayoutId() {
		return R.layout.fragment_swipe;
	}

	protected int getPagerId() {
		return R.id.view_pager;
	}

	public SwipePagerAdapter getAdapter() {
		return mAdapter;
	}

	public TabLayout getPagerSlidingTabStrip() {
		return mTabLayout;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every page receives the result, then the base class; mPages must already be set.
		for (int i = 0; i<mPages.size(); i++) {
			mPages.get(i).onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inner, non-static class that reads the outer lists directly, so it sees whatever
	 * checkAndInitPager last stored.
	 */
	public class SwipePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		public SwipePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {
			// Returns the prebuilt page instances rather than creating new ones.
			return mPages.get(position);
		}

		public int getCount() {
			// A null page list yields a count of 0 through the caught exception.
			int size = 0;
			try {
				size = mPages.size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return size;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
		}

		@Override
		public void onPageSelected(int position) {
			try {
				currentPosition = position;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {		
		}

		public CharSequence getPageTitle(int position) {
			Drawable image = null;
			String title = null;
			CharSequence imgTitle;
			// Each list is checked against the position because images or titles may be shorter
			// than the page list.
			if (mImagesResId != null && mImagesResId.size() > position) {
				image = ContextCompat.getDrawable(getActivity(), mImagesResId.get(position));
			}
			if (mTitles != null && mTitles.size() > position) {
				title = mTitles.get(position);
			}
			// An image wins over a title: a one-character string carries an ImageSpan sized to the
			// drawable's intrinsic bounds.
			if (image != null) {
				image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
				// Replace blank spaces with image icon
				SpannableString sb = new SpannableString(" ");
				imgTitle = sb;
				ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
				sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// With neither, the tab shows "-", e.g. two pages, titles ["A"] and no images
				// gives "A" and "-".
				imgTitle = TextUtils.isEmpty(title) ? "-" : title;
			}
			return imgTitle;
		}
		
		// this method let allow us to get the current fragment in the ViewPager
		public Fragment getCurrentFragment() {
			// Before any recorded page change this returns page 0.
			return mPages.get(currentPosition);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Positions beyond the page list are ignored before the hook is called.
		if (mPages != null && mPages.size() > position) {
			onPageSelected(mPages.get(position), position);
		}
	}

	/**
	 * No-op hook that subclasses override to react to the newly selected page.
	 */
	public void onPageSelected(Fragment fragment, int position) {
		// for custom process
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Page fragments in tab order; must align with the title and image lists.
	 */
	protected abstract ArrayList<Fragment> getPages();
	
	/**
	 * Image resource ids for the tabs, in page order.
	 * @return the resource ids, or null if the tabs have no images
	 */
	protected abstract ArrayList<Integer> getPagesImages();
	
	/**
	 * Tab labels in page order; may be null when images are supplied.
	 */
	protected abstract ArrayList<String> getPagesTitles();

	/**
	 * Screen title, set on the activity in onCreate.
	 */
	protected abstract String getTitle();
}
