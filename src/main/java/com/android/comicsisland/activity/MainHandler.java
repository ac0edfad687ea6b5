/*
 * Decides where the app goes when MainActivity is messaged, then finishes MainActivity. On the
 * first launch, according to the FirstEnter preference, it opens HelpActivity. Otherwise it opens
 * UpdataBookActivity when MY_COLLECTION still has rows without a bigmid and the updatabigbook flag
 * is unset, and TabSelectActivity with from 0 in all other cases.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.android.comicsisland.tools.PrefsUtil;

class MainHandler extends Handler {
    final MainActivity owner;

    MainHandler(MainActivity activity) {
        owner = activity;
    }

    public void handleMessage(Message msg) {
        boolean isFirst = PrefsUtil.getBoolean(owner, "FirstEnter", "isFirst", true);
        if (isFirst) {
            Intent helpIntent = new Intent(owner, HelpActivity.class);
            owner.startActivity(helpIntent);
        } else{
            final Cursor cursor = owner.userDatabase.rawQuery("select mid from MY_COLLECTION where bigmid is null", null);
            boolean bigBookUpdated = owner.getPreferenceBoolean("updatabigbook", false);
            try{
                // Exceptions from the query or the launch are only logged; the cursor is still
                // closed, and MainActivity still finishes below.
                if(cursor.getCount() > 0 && !bigBookUpdated){
                    Intent updateIntent = new Intent(owner, UpdataBookActivity.class);
                    owner.startActivity(updateIntent);
                } else{
                    Intent mainIntent = new Intent(owner, TabSelectActivity.class);
                    mainIntent.putExtra("from", 0);
                    owner.startActivity(mainIntent);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        PrefsUtil.putBoolean(owner, "isTip", "tip", true);
        owner.finish();
    }
}
