/*
 * Forwards clicks on the CgySelectAdapter footer to the adapter's footerClickListener, read fresh
 * at each click; when no listener is set, the click does nothing.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.view.View.OnClickListener;

class CgySelectClickListener implements OnClickListener{
	final CgySelectAdapter owner;

	CgySelectClickListener(CgySelectAdapter cgySelectAdapter) {
		this.owner = cgySelectAdapter;
	}
	@Override
	public void onClick(View v) {
		if(owner.footerClickListener != null) {
			owner.footerClickListener.onClick(v);
		}
	}
}
