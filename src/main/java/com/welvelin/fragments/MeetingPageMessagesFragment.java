/*
 * Runs the chat page of a meeting page. It reloads the whole message list from the server on every
 * start, on pull-to-refresh, after a successful send, and when a refresh-chat broadcast for this
 * page arrives while the fragment is resumed. Once the view exists, the swipe layout serves as the
 * progress indicator. Sending trims the input, builds a Message carrying the current user's name
 * and image, and reloads the list on success.
 */
package com.welvelin.fragments;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.welvelin.R;
import com.welvelin.adapters.PersonMessagesListAdapter;
import com.welvelin.connectivity.DaoUtil;
import com.welvelin.gcm.GcmIntentService;
import com.welvelin.models.MeetingPage;
import com.welvelin.models.Message;
import com.welvelin.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MeetingPageMessagesFragment extends
		MeetingPageBaseAbsFragment<MeetingPageMessagesFragment> implements
		View.OnClickListener {

	public static final String TAG = "MeetingPageMessagesFragment";

	EditText inputMessage;
	ListView listView;
	PersonMessagesListAdapter messagesAdapter;
	ArrayList<Message> messagesList;
	private SwipeRefreshLayout swipeLayout;

	public MeetingPageMessagesFragment() {
	}

	public static MeetingPageMessagesFragment newInstance(MeetingPage mp) {
		MeetingPageMessagesFragment fragment = new MeetingPageMessagesFragment();
		fragment.putMeetingPageParam(mp);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_meeting_page_messages, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setEmptyView(rootView.findViewById(R.id.empty_messages_layout));
		messagesList = new ArrayList<Message>();
		inputMessage = (EditText) rootView.findViewById(R.id.input_message);
		rootView.findViewById(R.id.send).setOnClickListener(this);

		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeLayout.setProgressViewOffset(false,
				DisplayUtils.convertDpToPixel(getActivity(), -32),
				DisplayUtils.convertDpToPixel(getActivity(), 32));
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				init();
			}
		});
		swipeLayout.setColorSchemeResources(R.color.refresh_bar_color_1,
				R.color.refresh_bar_color_2, R.color.refresh_bar_color_3,
				R.color.refresh_bar_color_4);

		return rootView;
	}

	@Override
	public void stopProgressBar() {
		super.stopProgressBar();
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
		}
	}

	@Override
	public void startProgressBar() {
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(true);
		} else {
			super.startProgressBar();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		init();
	}

	/**
	 * Each call replaces the list outright without merging. On error the adapter is removed so the
	 * empty-messages view appears.
	 */
	protected void init() {
		startProgressBar();
		DaoUtil.getMeetingPageMessages(getMeetingPage(),
				new DaoUtil.OnConnectionResponseListener<Message[]>() {

					@Override
					public void onConnectionResponseSuccess(Message[] response) {
						loadAdapter(response);
						stopProgressBar();
					}

					@Override
					public void onConnectionResponseError(String message) {
						listView.setAdapter(null);
						stopProgressBar();
					}
				});
	}

	protected void loadAdapter(Message[] messages) {
		// The array is copied into a fresh list, and a new adapter is built for each load.
		this.messagesList = new ArrayList<Message>(Arrays.asList(messages));
		messagesAdapter = new PersonMessagesListAdapter(
				this.getActivity(),
				R.layout.adapter_message, messagesList, getCurrentUser(),
				getPerson());
		listView.setAdapter(messagesAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			sendMessagePressed();
			break;
		default:
			break;
		}
	}

	private void sendMessagePressed() {
		// Whitespace-only input is ignored; "  hi " is sent as "hi".
		if (!TextUtils.isEmpty(inputMessage.getText().toString().trim())) {
			Message message = new Message();
			message.setUserId("");
			message.setImageUrl(getCurrentUser().getImageUrl());
			message.setSenderNameSurname(getCurrentUser().getNameSurname());
			message.setMessage(inputMessage.getText().toString().trim());
			sendMessage(message);
		}
	}

	private void sendMessage(Message message) {
		startProgressBar();
		DaoUtil.sendMessage(getMeetingPage(), message, getCurrentUser(),
				new DaoUtil.OnConnectionResponseListener<Boolean>() {

					@Override
					public void onConnectionResponseSuccess(Boolean response) {
						// The input is cleared only on success, so failed text stays for a retry.
						inputMessage.setText("");
						stopProgressBar();
						init();
					}

					@Override
					public void onConnectionResponseError(String message) {
						// The user has left the screen: there is nothing to show.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(),
								R.string.error_send_message,
								Toast.LENGTH_LONG).show();
						stopProgressBar();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration here and unregistration in onPause stay paired, so broadcasts are handled
		// only while the page is resumed.
		getActivity().registerReceiver(mRefreshChatReceiver,
				new IntentFilter(GcmIntentService.REFRESH_CHAT_ACTION));
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mRefreshChatReceiver);
	}

	// Reloads the chat when a push for this meeting page arrives and clears its notification
	private final BroadcastReceiver mRefreshChatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Log.d(TAG,
						"mRefreshChatReceiver" + intent.getExtras().toString());
				String actionUrl = intent.getExtras().getString("action_url");
				// Matches when the push's action_url contains this page's id as a substring;
				// missing extras throw and are logged. The CHAT type's ordinal is used as the
				// notification id to cancel.
				if (actionUrl.contains(getMeetingPage().getId())) {
					Log.d(TAG, "mRefreshChatReceiver OK");
					init();
					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager
							.cancel(GcmIntentService.NotificationType.CHAT
									.ordinal());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
