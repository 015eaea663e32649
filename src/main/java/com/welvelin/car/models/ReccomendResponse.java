package com.welvelin.car.models;

import com.welvelin.models.PersonActivity;

import java.util.ArrayList;

public class ReccomendResponse
{
	private String activity;
	private ArrayList<PersonActivity> activities;

	public String getActivity()
	{
		return activity;
	}

	public void setActivity(String activity)
	{
		this.activity = activity;
	}

	public ArrayList<PersonActivity> getActivities()
	{
		return activities;
	}

	public void setActivities(ArrayList<PersonActivity> activities)
	{
		this.activities = activities;
	}
}
