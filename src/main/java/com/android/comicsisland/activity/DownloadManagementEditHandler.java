package com.android.comicsisland.activity;

import android.os.Handler;
import android.os.Message;

class DownloadManagementEditHandler extends Handler {
    final DownloadManagementEditActivity owner;

    DownloadManagementEditHandler(DownloadManagementEditActivity activity) {
        owner = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // obj must be an Object[] of at least four entries whose third and fourth parse as ints.
        Object[] objArr = (Object[]) message.obj;
        String obj = objArr[0].toString();
        String obj2 = objArr[1].toString();
        int parseInt = Integer.parseInt(objArr[2].toString());
        int parseInt2 = Integer.parseInt(objArr[3].toString());
        // The what values 0 to 3 all pass progress to the adapter; any other value is ignored.
        switch (message.what) {
            case 0:
                // The adapter is null after SaveAndFinishClickListener runs, so late messages are
                // dropped.
                if (owner.adapter != null) {
                    owner.adapter.updateItemStatus(obj, obj2, message.what, parseInt, parseInt2);
                    return;
                }
                return;
            case 1:
                if (owner.adapter != null) {
                    owner.adapter.updateItemStatus(obj, obj2, message.what, parseInt, parseInt2);
                    return;
                }
                return;
            case 2:
                if (owner.adapter != null) {
                    owner.adapter.updateItemStatus(obj, obj2, message.what, parseInt, parseInt2);
                    return;
                }
                return;
            case 3:
                if (owner.adapter != null) {
                    owner.adapter.updateItemStatus(obj, obj2, message.what, parseInt, parseInt2);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
