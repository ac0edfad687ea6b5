package com.android.comicsisland.bean;

/**
 * A score range to filter comics by: its id and name.
 */
public class ScoreBean {
	public String score_id;
	public String score_name;
}
