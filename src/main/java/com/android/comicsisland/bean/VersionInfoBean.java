/*
 * Holds public text fields only. versionnumber is a string, so comparing it as text puts "1.10.0"
 * before "1.9.0".
 */
package com.android.comicsisland.bean;

public class VersionInfoBean {
	//versionnumber:"1.0.0",releasenotes:"更新内容",androidpackageurl:"安卓包下载地址",iospackageurl:"苹果包地址"
	public String versionnumber;
	public String releasenotes;
	public String androidpackageurl;
	public String iospackageurl;
}
