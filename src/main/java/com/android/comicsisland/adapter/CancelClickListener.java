/*
 * Dialog button handler that closes the dialog by cancelling it, whichever button was pressed.
 */
package com.android.comicsisland.adapter;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
	   {
		 final DownloadAdapter3 adapter;

		   CancelClickListener(DownloadAdapter3 adapter)
	      {
	    	   this.adapter = adapter;
	      }

	     public void onClick(DialogInterface dialog, int which)
	       {
	         dialog.cancel();
	        }
	    }
