/*
 * Turns a boolean availability array into styled text listing day or month names in upper case,
 * green when available and grey when not, separated by single spaces. Names come from string-array
 * resources and are wrapped in font tags that Html.fromHtml turns into colour spans.
 */
package com.welvelin.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.welvelin.R;

public class PersonAvailabilityUtils {
	
	public static Spanned getPersonWeekAvailability(Context context, boolean[] availabilityWeek) {
		Spanned availabilityString;
		try {
			// Needs exactly seven entries, matched by index to days_array; a null or wrong-length
			// array gives empty text. {true, false, ...} makes the first name green and the second
			// grey.
			if (availabilityWeek != null && availabilityWeek.length == 7) {
				String []daysOfTheWeek = context.getResources().getStringArray(R.array.days_array);
				
				StringBuilder stringBuilder = new StringBuilder();

				for ( int i=0; i<availabilityWeek.length; i++) {
					if (availabilityWeek[i]) {
						stringBuilder.append("<font color="+"#6fcf3d"+">"+ daysOfTheWeek[i].toUpperCase() +"</font>");
					} else {
						stringBuilder.append("<font color="+"#b3b3b3"+">"+ daysOfTheWeek[i].toUpperCase() +"</font>");
					}

					// No space after the last name, so seven names get six separators.
					if (i<availabilityWeek.length-1) {
						stringBuilder.append(" ");
					}
				}
				
				availabilityString = Html.fromHtml(stringBuilder.toString());
			} else {
				availabilityString = Html.fromHtml("");
			}
		} catch (Exception e) {
			// A days_array with fewer than seven names throws on indexing and also ends here with
			// empty text.
			e.printStackTrace();
			availabilityString = Html.fromHtml("");
		}
		
		return availabilityString;
	}

	public static Spanned getPersonMonthAvailability(Context context, boolean[] availabilityMonth) {
		Spanned availabilityString;
		try {
			// Same scheme with twelve entries matched by index to months_array.
			if (availabilityMonth != null && availabilityMonth.length == 12) {
				String []months = context.getResources().getStringArray(R.array.months_array);
				
				StringBuilder stringBuilder = new StringBuilder();

				for ( int i=0; i<availabilityMonth.length; i++) {
					if (availabilityMonth[i]) {
						stringBuilder.append("<font color="+"#6fcf3d"+">"+ months[i].toUpperCase() +"</font>");
					} else {
						stringBuilder.append("<font color="+"#b3b3b3"+">"+ months[i].toUpperCase() +"</font>");
					}

					if (i<availabilityMonth.length-1) {
						stringBuilder.append(" ");
					}
				}
				
				availabilityString = Html.fromHtml(stringBuilder.toString());
			} else {
				availabilityString = Html.fromHtml("");
			}
		} catch (Exception e) {
			e.printStackTrace();
			availabilityString = Html.fromHtml("");
		}
		
		return availabilityString;
	}
}
