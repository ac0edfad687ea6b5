/*
 * Backs the download management list: each DownloadBean row shows a chapter name, a page progress
 * bar and a status icon, and getView binds a different click listener for each numeric status. The
 * listeners in this package read and change downloads and context directly, start DownloadService,
 * set a new status and call notifyDataSetChanged, which redraws through getView. Service progress
 * reaches the rows through updateTask or updateProgress. These translate service codes into row
 * statuses and redraw only the matching visible row.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.database.DatabaseOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理adapter
 *
 */
public class DownloadAdapter extends BaseAdapter {

    /**
     * Indexed by list position; listeners keep the position they were built with, so the list must
     * not be reordered while their rows are shown.
     */
    List<DownloadBean> downloads = new ArrayList<DownloadBean>();
    Context context;
    public DatabaseOperator downloadManager;
    /**
     * Holds the status parsed by the latest getView call, so it reflects whichever row was bound
     * last.
     */
    public int status;
    public ListView listView;

    public DownloadAdapter(Context context, int type, ListView listView) {
        this.context = context;
        this.listView = listView;
        downloadManager = DatabaseOperator.getInstance(context);
        downloadManager.open();
    }

    /**
     * Empties the previously held list object, then takes the caller's list by reference; callers
     * must call notifyDataSetChanged to redraw.
     */
    public void setDownloads(List<DownloadBean> downloads) {
        this.downloads.clear();
        this.downloads = downloads;
    }

    @Override
    public int getCount() {
        return downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return position < downloads.size() ? downloads.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DownloadViewHolder holder;
        if (convertView == null) {
            holder = new DownloadViewHolder();
            convertView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.download_management_list_style, null);
            holder.title = (TextView) convertView.findViewById(R.id.port_txt);
            holder.progressText = (TextView) convertView.findViewById(R.id.progress);
            holder.icon = (ImageView) convertView.findViewById(R.id.download_state);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.seekBar1);
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag(); // 获取该view下隐藏的的viewholder对象
        }

        holder.title.setText(downloads.get(position).getCNAME());
        // SeekBar
        float total = Integer.parseInt(downloads.get(position).PAGESUM);// 总页数
        float curr = Integer.parseInt(downloads.get(position).currpage);// 当前完成页数
        // With a zero total, 0/0 would give NaN and n/0 infinity, so the bar is forced to 0.
        if (total == 0) {
            holder.progressBar.setProgress(0);
        } else {
            holder.progressBar.setProgress((int) ((curr / total) * 100));
        }
        // Each status gets its own icon, label and listener, and the listeners move rows along: 1
        // (waiting) to 3, 2 (downloading) to 5, 3 and 4 back to 1, and 5 back to 2. Statuses 6 and
        // 7 use the start and read-history listeners. A status outside 1 to 7 leaves the recycled
        // view's previous icon, text and listener in place.
        status = Integer.parseInt(downloads.get(position).getSTATUS());
        switch (status) {
        case 1:// 等待下载
            holder.icon.setImageResource(R.drawable.d_suspand);
            holder.progressText.setText(downloads.get(position).currpage + "/" + downloads.get(position).getPAGESUM() + "  " + "等待中");
            holder.icon.setOnClickListener(new PauseDownloadListener(this, position, holder));
            break;
        case 2:// 下载中
            holder.icon.setImageResource(R.drawable.d_suspand);
            holder.icon.setOnClickListener(new SuspendDownloadListener(this, position, holder));
            holder.progressText.setText(downloads.get(position).currpage + "/" + downloads.get(position).getPAGESUM() + "  " + "下载中");
            break;
        case 3:// 暂停
            holder.icon.setImageResource(R.drawable.d_download);
            holder.icon.setOnClickListener(new AddDownloadListener(this, position, holder));
            holder.progressText.setText(downloads.get(position).currpage + "/" + downloads.get(position).getPAGESUM() + "  " + "暂停");
            break;
        case 4:// 失败
        	holder.icon.setImageResource(R.drawable.d_download);
            holder.icon.setOnClickListener(new AddDownloadRetryListener(this, position, holder));
            holder.progressText.setText(downloads.get(position).currpage + "/" + downloads.get(position).getPAGESUM() + "  " + "失败");
            break;
        case 5:// 暂停
            holder.icon.setImageResource(R.drawable.d_download);
            holder.icon.setOnClickListener(new AddDownloadResumeListener(this, position, holder));
            holder.progressText.setText(downloads.get(position).currpage + "/" + downloads.get(position).getPAGESUM() + "  " + "暂停");
            break;
        case 6:// 下载失败
        	holder.icon.setImageResource(R.drawable.d_download);
            holder.icon.setOnClickListener(new DownloadStartListener(this, position, holder));
            holder.progressText.setText(downloads.get(position).currpage + "/" + downloads.get(position).getPAGESUM() + "  " + "失败");
            break;
        case 7:// 完成
            holder.icon.setImageResource(R.drawable.d_stop);
            holder.icon.setOnClickListener(new ReadHistoryClickListener(this, position));
            holder.progressText.setText(downloads.get(position).currpage + "/" + downloads.get(position).getPAGESUM() + "  " + "完成");
            break;
        }

        return convertView;
    }

    /**
     * Finds the first row whose CID equals the given one, matching on CID alone. It maps the
     * service code to a row status (0 to complete 7, 1 to failed 6, 2 to downloading 2, 3 to
     * paused 5; other codes keep the status) and stores the page counts. It then redraws that row
     * only if it is on screen.
     */
    public void updateTask(String MID, String CID, int STATUS, int currpage, int PAGESUM) {
        int visiblePosition = listView.getFirstVisiblePosition();// 显示在界面的第一项
        int lastPosition = listView.getLastVisiblePosition();// 显示在界面的最后一项
        int position = -1;
        for (int j = 0; j < downloads.size(); j++) {
            String ccid = downloads.get(j).getCID();
            if (CID.equals(ccid)) {
                position = j;
                break;
            }
        }

        if (position != -1) {
            // 修改下载状态
            switch (STATUS) {
            case 0:
                downloads.get(position).STATUS = "7";
                break;
            case 1:
                downloads.get(position).STATUS = "6";
                break;
            case 2:
                downloads.get(position).STATUS = "2";
                break;
            case 3:
                downloads.get(position).STATUS = "5";
                break;
            }
            downloads.get(position).currpage = String.valueOf(currpage);
            downloads.get(position).PAGESUM = String.valueOf(PAGESUM);
        }

        if (position >= visiblePosition && position <= lastPosition) {
            // Child views are numbered from the first visible row: for example, with first visible
            // 4, position 6 gives child 2.
            View view = listView.getChildAt(position - visiblePosition);
            if (view == null) {
                return;
            }

            if (position < downloads.size()) {
                DownloadBean task = downloads.get(position);
                if (task.getCID().equals(CID)) {
                    // Passing the existing child view makes getView rebind it in place instead of
                    // refreshing the whole list.
                    getView(position, view, listView);
                }
            }
        }
    }

    /**
     * A download report (what as in updateTask) with the chapter's progress as a percentage.
     */
    public void updateProgress(String MID, String CID, String STATUS, int what, int percent) {
        // The percent becomes currpage over a fixed PAGESUM of 100, so 40 shows as 40/100 with a
        // 40% bar.
        updateTask(MID, CID, what, percent, 100);
    }

    /**
     * Cached child views for one row, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    class DownloadViewHolder {
        public TextView title; // 标题
        public TextView progressText; // 进度
        public ImageView icon; // 状态
        public ProgressBar progressBar; // 进度
    }
}
