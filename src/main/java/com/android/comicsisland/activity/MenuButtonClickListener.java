/*
 * Click handler for the download management menu button that shows a storage popup anchored below
 * the button. The popup is stored on the owning activity, so it lasts between taps and
 * PopupTouchDismissListener reads the same instance when closing it. Its text reports storage
 * sizes for the configured download folder, which is created first if it does not exist.
 */
package com.android.comicsisland.activity;

import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.StorageUtils;

import java.io.File;

class MenuButtonClickListener implements View.OnClickListener {
    final DownloadManagementActivity owner;
    private final Button anchorButton;

    MenuButtonClickListener(DownloadManagementActivity activity, Button button) {
        owner = activity;
        anchorButton = button;
    }

    @Override
    public void onClick(View view) {
        // The popup is built and its size text filled on the first tap. Later taps toggle it,
        // and the size text is filled again each time it is shown.
        if (owner.popupWindow == null) {
            View inflate = owner.getLayoutInflater().inflate(R.layout.popupmenu, null);
            // Width and height both come from the px_250dp dimension.
            owner.popupWindow = new PopupWindow(inflate, (int) owner.getResources().getDimension(R.dimen.px_250dp), (int) owner.getResources().getDimension(R.dimen.px_250dp));
            // PopupWindow needs a background drawable together with setOutsideTouchable for
            // touches outside the popup to dismiss it.
            owner.popupWindow.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.bottombar_null));
            owner.popupWindow.setOutsideTouchable(true);
            owner.popupWindow.showAsDropDown(anchorButton, 0, 0);
            // The folder path is read from preference file "DownloadPath" under key "path"; mkdirs
            // also creates any missing parent folders.
            String preferenceString = PrefsUtil.getPreferenceString(owner.self, "DownloadPath", "path", "");
            File file = new File(preferenceString);
            if (!file.exists()) {
                file.mkdirs();
            }
            StorageUtils.formatSize(file);
            ((TextView) inflate.findViewById(R.id.mSize)).setText(String.format(owner.getResources().getString(R.string.sdcard_info), StorageUtils.formatSize(file), StorageUtils.getUsedSize(owner.getDownloadPath()), StorageUtils.getTotalSize(owner.getDownloadPath()), StorageUtils.getExternalStorageSize()));
            // Touching the popup content closes it as well, through a listener that reaches the
            // popup via this listener's owner.
            inflate.setOnTouchListener(new PopupTouchDismissListener(this));
        } else if (owner.popupWindow.isShowing()) {
            owner.popupWindow.dismiss();
        } else {
            // The size text is rebuilt before each show, so it reflects space used since it was
            // last shown.
            File current = new File(PrefsUtil.getPreferenceString(owner.self, "DownloadPath", "path", ""));
            if (!current.exists()) {
                current.mkdirs();
            }
            ((TextView) owner.popupWindow.getContentView().findViewById(R.id.mSize)).setText(String.format(owner.getResources().getString(R.string.sdcard_info), StorageUtils.formatSize(current), StorageUtils.getUsedSize(owner.getDownloadPath()), StorageUtils.getTotalSize(owner.getDownloadPath()), StorageUtils.getExternalStorageSize()));
            owner.popupWindow.showAsDropDown(anchorButton, 0, 0);
        }
    }
}
