package com.android.comicsisland.bean;

import java.io.Serializable;

public class ExtendInfoBean implements Serializable {
	public String BigBookId;
	public String Index;
	public String Length;
	public String name;
}
