package com.android.comicsisland.bean;

public class ScoreBean {
	public String score_id;
	public String score_name;
}
