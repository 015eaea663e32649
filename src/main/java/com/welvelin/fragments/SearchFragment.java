/*
 * Builds the search tab, where both the keyboard's search key and the button go through search,
 * which hides the keyboard and opens the search page for the typed city. showKeyboard is called
 * from outside to focus the field, and it needs onCreateView to have set cityField first.
 */
package com.welvelin.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvelin.R;
import com.welvelin.util.Navigator;

/**
 * Home tab with a city field: the keyboard's search action or the button opens the search for
 * what was typed.
 */
public class SearchFragment extends BaseFragment {

	public static final String TAG = "SearchFragment";

	private EditText cityField;

	public static SearchFragment newInstance() {
		SearchFragment fragment = new SearchFragment();
		return fragment;
	}

	public SearchFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container, false);

		cityField = (EditText) rootView.findViewById(R.id.cityField);
		cityField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed. Returning false for any other action leaves
				// it to the field's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		rootView.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		return rootView;
	}

	private void search() {
		hideKeyboard();
		// Surrounding spaces are trimmed, and an empty field still opens the search with an empty
		// term.
		Navigator.openSearchPage(getActivity(), cityField.getText().toString().trim());
	}

	/**
	 * Gives the city field the focus and the keyboard.
	 */
	public void showKeyboard() {
		cityField.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is only a request, and the system may decline to show the keyboard.
		imm.showSoftInput(cityField, InputMethodManager.SHOW_IMPLICIT);
	}
}
