/*
 * Passes each click on the CgySubjectAdapter footer on to the adapter's footerClickListener,
 * looked up at click time; with no listener set, nothing happens.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.view.View.OnClickListener;

class CgySubjectClickListener implements OnClickListener{
	final CgySubjectAdapter owner;

	CgySubjectClickListener(CgySubjectAdapter cgySubjectAdapter) {
		this.owner = cgySubjectAdapter;
	}
	@Override
	public void onClick(View v) {
		if(owner.footerClickListener != null) {
			owner.footerClickListener.onClick(v);
		}

	}
}
