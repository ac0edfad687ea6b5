package com.android.comicsisland.fragment;

/**
 * The animations watched on this device, last watched first: their names. A tap opens one.
 */
public class HistoryVideosFragment extends CollectionVideosFragment {

	@Override
	protected String videosQuery() {
		return "select V.VID, I.NAME from VIDEO_HISTORY V join VIDEO_INFO I on I.VID = V.VID order by V.READTIME desc";
	}
}
