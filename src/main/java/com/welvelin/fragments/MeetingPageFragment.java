/*
 * Shows one meeting page between a guest and an insider as three swipeable pages: messages, a
 * center page that depends on the meeting status, and the other person's profile. It also adds a
 * meet action with a badge and a price display. onCreate reads the meeting page from the arguments
 * and then creates it on the server, fetches it, or shows it as given; both network paths end in
 * showMeetingPage(true). The isUpdate flag is shared state: while it is true, the pager override
 * and the action-bar fill in onCreateView do nothing, and showMeetingPage does that work once the
 * response arrives. Child pages report back through the two listener fields to switch tabs or
 * recompute the price.
 */
package com.welvelin.fragments;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvelin.R;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.MeetingPage.Status;
import com.welvelin.models.MeetingPagePrice;
import com.welvelin.models.Person;
import com.welvelin.models.PersonActivity;
import com.welvelin.util.BadgeView;
import com.welvelin.util.ImageUtils;
import com.welvelin.util.Navigator;

import java.util.ArrayList;

public class MeetingPageFragment extends SlideTabAbsFragment {

	public final static String TAG = "PersonPageFragment";
	public final static String ARG_MEETING_PAGE = "MeetingPage";
	public final static String ARG_SELECTED_ACTIVITY = "SelectedActivity";
	public final static String ARG_SECTION = "Section";
	/**
	 * Passed to Navigator.openBookPage as the request code for the booking screen.
	 */
	public static final int REQUEST_CODE_BOOK = 22;

	/**
	 * onCreate matches these names against the upper-cased section argument, and getStartIndex
	 * maps them to tabs 0, 1 and 2.
	 */
	public enum Section {
		CHAT, ACTIVITIES, PROFILE
	};

	private Person otherPerson;
	private MeetingPage meetingPage;
	private PersonActivity selectedPersonActivity;
	private Section startSection;

	private MenuItem itemMeet;
	private BadgeView badgeView;
	/**
	 * Starts true, so the overridden checkAndInitPager does nothing until showMeetingPage records
	 * the real value.
	 */
	private boolean isUpdate = true;
	private TextView price;
	private View txtPriceFrom;

	public MeetingPageFragment() {
	}

	/**
	 * The section is a case-insensitive name such as "chat"; onCreate treats null or empty as
	 * activities.
	 */
	public static MeetingPageFragment newInstance(MeetingPage meetingPage,
			PersonActivity selectedActivity, String section) {
		MeetingPageFragment fragment = new MeetingPageFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_MEETING_PAGE, meetingPage);
		args.putSerializable(ARG_SELECTED_ACTIVITY, selectedActivity);
		args.putSerializable(ARG_SECTION, section);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Lazily finds and caches the participant who is not the current user: if the guest equals the
	 * current user, the insider is returned, otherwise the guest. The result stays null until both
	 * are known, and once set it is kept even if meetingPage is later replaced.
	 */
	public Person getOtherPerson() {
		try {
			if (otherPerson == null && meetingPage != null
					&& meetingPage.getGuest() != null
					&& meetingPage.getInsider() != null) {
				otherPerson = meetingPage.getGuest().equals(getCurrentUser()) ? meetingPage
						.getInsider() : meetingPage.getGuest();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return otherPerson;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Without a meeting page argument there is nothing to show, so the hosting activity is
		// closed.
		if (getArguments() != null
				&& getArguments().containsKey(ARG_MEETING_PAGE)) {
			meetingPage = (MeetingPage) getArguments().getSerializable(
					ARG_MEETING_PAGE);
			selectedPersonActivity = (PersonActivity) getArguments()
					.getSerializable(ARG_SELECTED_ACTIVITY);
			try {
				String section = getArguments().getString(ARG_SECTION);
				if (TextUtils.isEmpty(section)) {
					section = "activities";
				}
				// For example "profile" becomes PROFILE; an unknown name throws
				// IllegalArgumentException and falls back to ACTIVITIES.
				startSection = Section.valueOf(section.toUpperCase());
			} catch (Exception e) {
				e.printStackTrace();
				startSection = Section.ACTIVITIES;
			}
			// No id but both persons means the page must be created on the server, and an id with
			// a missing person means the full page must be fetched. Any other combination is shown
			// as passed, with isUpdate false.
			if (TextUtils.isEmpty(meetingPage.getId())
					&& meetingPage.getGuest() != null
					&& meetingPage.getInsider() != null) {
				createAndShowMeetingPage();
			} else if (!TextUtils.isEmpty(meetingPage.getId())
					&& (meetingPage.getGuest() == null || meetingPage
							.getInsider() == null)) {
				getAndShowMeetingPage();
			} else {
				showMeetingPage(false);
			}

		} else {
			getActivity().finish();
		}
	}

	@Override
	protected void checkAndInitPager() {
		if (!isUpdate) {
			super.checkAndInitPager();
		}
	}

	/**
	 * The badge is created once, anchored to the meet item's action view, and shows the number of
	 * selected activities: three selected shows "3". An empty or null selection hides it.
	 */
	protected void refreshBadge() {
		try {
			if (itemMeet != null) {
				if (badgeView == null) {
					badgeView = new BadgeView(getActivity(),
							itemMeet.getActionView());
				}
				if (meetingPage != null
						&& meetingPage.getSelectedActivities() != null
						&& !meetingPage.getSelectedActivities().isEmpty()) {
					badgeView.setText(Integer.toString(meetingPage
							.getSelectedActivities().size()));
					badgeView.show();
				} else {
					badgeView.setText("0");
					badgeView.hide();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Persons is clamped to at least 1 before asking the server for a price. An error is reported
	 * as a price of 0, which setPrice turns into the insider's base price.
	 */
	protected void refreshPrice() {
		refreshBadge();
		if (meetingPage != null) {
			if (meetingPage.getPersons() < 1) {
				meetingPage.setPersons(1);
			}
			DaoUtil.getPrice(
					meetingPage,
					"",
					new DaoUtil.OnConnectionResponseListener<MeetingPagePrice>() {
						@Override
						public void onConnectionResponseSuccess(
								MeetingPagePrice response) {
							setPrice(response.getFinalPrice());
						}

						@Override
						public void onConnectionResponseError(String message) {
							setPrice(0);
						}
					});
		}
	}

	/**
	 * A price above 1 is shown alone with the "from" label hidden; otherwise the label is shown
	 * with the insider's own price. For example 45.6 prints "46", and 0 prints the insider price.
	 * Exceptions, such as the views not being inflated yet, are logged and ignored.
	 */
	protected void setPrice(double finalPrice) {
		try {
			txtPriceFrom.setVisibility(finalPrice > 1 ? View.GONE
					: View.VISIBLE);
			price.setText(String.format("%.0f",
					finalPrice > 1 ? finalPrice : meetingPage.getInsider()
							.getPrice()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handed to the selectable-activities page so that every change in hours re-runs refreshPrice.
	 */
	TotalHoursChangedListener totalHoursChangedListener = new TotalHoursChangedListener() {

		@Override
		public void onNewValue(double hours) {
			refreshPrice();
		}

	};

	/**
	 * Lets the center page jump to another tab with animation; it is ignored when no pager exists
	 * yet.
	 */
	OnChangePageListener onChangePageListener = new OnChangePageListener() {

		@Override
		public void changePage(int page) {
			if (getViewPager() != null) {
				getViewPager().setCurrentItem(page, true);
			}
		}

	};

	/**
	 * Asks the server to create a page for the guest and insider. Success replaces meetingPage and
	 * rebuilds the screen; failure closes the activity.
	 */
	public void createAndShowMeetingPage() {
		Log.d(TAG, "createAndShowMeetingPage");
		startProgressBar();
		DaoUtil.createMeetingPage(meetingPage.getGuest(),
				meetingPage.getInsider(),
				new DaoUtil.OnConnectionResponseListener<MeetingPage>() {
					@Override
					public void onConnectionResponseSuccess(
							MeetingPage response) {
						// The user has left the screen: there is nothing to show.
						if (getActivity() == null) {
							return;
						}
						stopProgressBar();
						meetingPage = response;
						showMeetingPage(true);
					}

					@Override
					public void onConnectionResponseError(String message) {
						if (getActivity() == null) {
							return;
						}
						stopProgressBar();
						getActivity().finish();
					}
				});
	}

	/**
	 * Fetches the full page for the current user. A null response or an error closes the activity
	 * and shows a generic error toast.
	 */
	public void getAndShowMeetingPage() {
		Log.d(TAG, "getAndShowMeetingPage");
		startProgressBar();
		DaoUtil.getMeetingPage(meetingPage, getCurrentUser(),
				new DaoUtil.OnConnectionResponseListener<MeetingPage>() {

					@Override
					public void onConnectionResponseSuccess(MeetingPage response) {
						// The user has left the screen: there is nothing to show.
						if (getActivity() == null) {
							return;
						}
						stopProgressBar();
						if (response != null) {
							{
								meetingPage = response;
								showMeetingPage(true);
							}
						} else {
							getActivity().finish();
							Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT)
							.show();
						}
					}

					@Override
					public void onConnectionResponseError(String message) {
						if (getActivity() == null) {
							return;
						}
						stopProgressBar();
						getActivity().finish();
						Toast.makeText(getActivity(), R.string.generic_error, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * isUpdate is recorded first so that the checkAndInitPager override sees the new value. The
	 * meet item is visible only to the guest while the toggle rule allows it. When isUpdate is
	 * true the view already exists, so the action bar is filled here.
	 */
	public void showMeetingPage(boolean isUpdate) {
		this.isUpdate = isUpdate;
		Log.d(TAG, "showMeetingPage isUpdate:" + isUpdate);
		try {
			super.checkAndInitPager();
			setPrice(meetingPage.getPriceG());
			if (itemMeet != null) {
				itemMeet.setVisible(isToggleButtonsActive()
						&& meetingPage.getGuest().equals(getCurrentUser()));
			}
			if (isUpdate && getOtherPerson() != null) {
				fillOtherPersonData(getView());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the title and subtitle to the other person, then loads their avatar asynchronously as
	 * the action-bar logo.
	 */
	private void fillOtherPersonData(View v) {
		try {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
					getOtherPerson().getNameSurname());
			((ActionBarActivity) getActivity()).getSupportActionBar()
					.setSubtitle(getOtherPerson().getLocation());
			if (!TextUtils.isEmpty(getOtherPerson().getImageUrl())) {
				new AQuery(getActivity()).ajax(getOtherPerson().getImageUrl(),
						Bitmap.class, 0, new AjaxCallback<Bitmap>() {
							@Override
							public void callback(String url, Bitmap bm,
									AjaxStatus status) {
								if (bm != null) {
									try {
										TypedArray styledAttributes = getActivity()
												.getTheme()
												.obtainStyledAttributes(
														new int[] { R.attr.actionBarSize });
										int actionBarSize = (int) styledAttributes
												.getDimension(0, 0);
										styledAttributes.recycle();
										// The avatar is cropped to a circle at 80% of the
										// action-bar height: a 56px bar gives (int) 44.8 = 44px.
										bm = ImageUtils.getCircleBitmap(bm,
												(int) (actionBarSize * 0.8f));
										Drawable d = new BitmapDrawable(
												getResources(), bm);
										((ActionBarActivity) getActivity())
												.getSupportActionBar()
												.setDisplayUseLogoEnabled(true);
										((ActionBarActivity) getActivity())
												.getSupportActionBar()
												.setDisplayShowHomeEnabled(true);
										((ActionBarActivity) getActivity())
												.getSupportActionBar().setLogo(
														d);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The guest may act while the page is OPEN or PENDING, and the insider only while it is PAYED.
	 * Every other case, including no current user, is false.
	 */
	private boolean isToggleButtonsActive() {
		return meetingPage != null
				&& getCurrentUser() != null
				&& ((getCurrentUser().equals(meetingPage.getGuest()) && (meetingPage
						.getStatus() == Status.OPEN || meetingPage.getStatus() == Status.PENDING))
						|| (getCurrentUser().equals(meetingPage.getInsider()) && meetingPage
								.getStatus() == Status.PAYED));
	}

	protected void meetButtonPressed() {
		if (meetingPage != null && meetingPage.getInsider() != null) {
			if (meetingPage.getHours() > 0) {
				// Booking needs at least some hours.
				Navigator.openBookPage(getActivity(), meetingPage, REQUEST_CODE_BOOK);
			} else {
				// With zero hours there is nothing to book, so the user is told to pick
				// activities.
				Toast.makeText(getActivity(), R.string.error_no_activities,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// When onCreate showed the page directly its data was already complete, so the action bar
		// is filled now; otherwise showMeetingPage does it later.
		if (!isUpdate) {
			fillOtherPersonData(v);
		}
		v.findViewById(R.id.avatar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Navigator.openPersonInfo(getActivity(),
								getOtherPerson());
					}
				});
		// These views must be bound before setPrice can update them; until then it fails silently.
		price = (TextView) v.findViewById(R.id.price);
		txtPriceFrom = v.findViewById(R.id.txt_price_from);

		v.findViewById(R.id.userInfo).setVisibility(View.GONE);
		return v;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_person_page;
	}

	@Override
	protected int getOffscreenPageLimit() {
		return 2;
	}

	@Override
	protected int getStartIndex() {
		// Defaults to the middle tab, which covers ACTIVITIES and a null section.
		int position = 1;
		if (startSection != null) {
			switch (startSection) {
			case CHAT:
				position = 0;
				break;
			case PROFILE:
				position = 2;
				break;
			default:
				break;
			}
		}
		return position;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_meet, menu);
		itemMeet = menu.findItem(R.id.menu_meet);

		// The item starts visible only for a saved page whose current user is not the insider and
		// passes the toggle rule. In practice that is the guest on an OPEN or PENDING page.
		if (meetingPage != null && !TextUtils.isEmpty(meetingPage.getId())
				&& isToggleButtonsActive() && meetingPage.getInsider() != null
				&& meetingPage.getGuest() != null
				&& !meetingPage.getInsider().equals(getCurrentUser())) {
			itemMeet.setVisible(true);
		} else {
			itemMeet.setVisible(false);
		}
		MenuItemCompat.getActionView(itemMeet).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Re-checked at click time against the current meetingPage, which network
						// responses can replace after the menu was built.
						if (isToggleButtonsActive()
								&& getCurrentUser().equals(
										meetingPage.getGuest())) {
							meetButtonPressed();
						}
					}
				});
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected ArrayList<Integer> getPagesImages() {
		return null;
	}

	@Override
	protected ArrayList<String> getPagesTitles() {
		ArrayList<String> titles = new ArrayList<String>();
		// Titles exist only for a page with an id, in the same order as getPages. The center title
		// is "resume" after payment and "activities" before.
		if (meetingPage != null && !TextUtils.isEmpty(meetingPage.getId())) {
			titles.add(getString(R.string.messages));
			if (meetingPage.getStatus() == Status.PAYED
					|| meetingPage.getStatus() == Status.CONFIRMED
					|| meetingPage.getStatus() == Status.REFUSED
					|| meetingPage.getStatus() == Status.TOREVIEW
					|| meetingPage.getStatus() == Status.FINISHED) {
				titles.add(getString(R.string.resume));
			} else {
				titles.add(getString(R.string.activities));
			}
			titles.add(getString(R.string.about_me));
		}
		return titles;
	}

	@Override
	protected boolean getShouldExpand() {
		return true;
	}

	@Override
	protected ArrayList<Fragment> getPages() {

		ArrayList<Fragment> pages = new ArrayList<Fragment>();
		if (meetingPage != null && !TextUtils.isEmpty(meetingPage.getId())
				&& meetingPage.getGuest() != null
				&& meetingPage.getInsider() != null) {
			Log.d(TAG, "showMeetingPage status: " + meetingPage.getStatus());

			Fragment centerFragment = null;
			// OPEN and PENDING get the selectable page wired to both listeners, and post-payment
			// statuses get the details page. Any other status gets the activities page without the
			// hours listener.
			switch (meetingPage.getStatus()) {
			case OPEN:
			case PENDING:
				centerFragment = MeetingPageSelectableActivitiesFragment
						.newInstance(meetingPage, selectedPersonActivity,
								onChangePageListener, totalHoursChangedListener);
				break;
			case PAYED:
			case CONFIRMED:
			case REFUSED:
			case TOREVIEW:
			case FINISHED:
				centerFragment = MeetingPageDetailsFragment
						.newInstance(meetingPage);
				break;
			default:
				centerFragment = MeetingPageActivitiesFragment.newInstance(
						meetingPage, selectedPersonActivity,
						onChangePageListener);
				break;
			}
			pages.add(MeetingPageMessagesFragment.newInstance(meetingPage));
			pages.add(centerFragment);
			pages.add(PersonInfoFragmentWithDetails
					.newInstance(getOtherPerson()));
		}
		return pages;
	}

	@Override
	protected String getTitle() {
		return getOtherPerson() != null
				&& !TextUtils.isEmpty(getOtherPerson().getNameSurname()) ? getOtherPerson()
				.getNameSurname() : getString(R.string.title_meeting_pages);
	}

	@Override
	public void onPageSelected(Fragment fragment, int pos) {
		super.onPageSelected(fragment, pos);
		try {
			// The keyboard is hidden whenever the user leaves the messages page.
			if (!(fragment instanceof MeetingPageMessagesFragment)) {
				hideKeyboard();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract class TotalHoursChangedListener {
		public abstract void onNewValue(double hours);
	}

	public abstract class OnChangePageListener {
		public abstract void changePage(int page);
	}

}
