/*
 * Binds a single book card whose cover may be an animated GIF or a still image. When the cover URL
 * contains ".gif", the bytes are fetched on a new background thread and handed back to the GIF
 * view through post. Otherwise the image loader fills the still cover view. The cover URL is
 * stored as the GIF view's tag before any load starts, and each later step on the main thread
 * compares against it, so a result for a holder that has since been rebound is dropped. A failure
 * while loading or decoding the GIF falls back to showStaticCover.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.entitys.RmBookCardData;
import com.android.comicsisland.gifview.GifImageView;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.TitleCheckUtils;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RmListType11 extends RmListBasicType<RmBookCardData, RmListType11.Viewholder> {

    /**
     * Returns the view-type id 112 for every item.
     */
    @Override
    public int getType(RmBookCardData rmTypeData) {
        return 112;
    }

    @Override
    public BaseViewHolder buildHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview11, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void bindDataToHolder(final Viewholder holder, RmBookCardData  rmTypeData, int postion) {
        holder.bookName.setText(rmTypeData.getBookName());
        holder.hotDesc.setText(rmTypeData.getHotDesc());
        final String url = rmTypeData.getCoverUrl();
        // The tag must be set before the thread starts. If the holder is rebound from a.gif to
        // b.jpg before the a.gif bytes arrive, the tag then reads b.jpg and the a.gif result is
        // discarded.
        holder.gifImageView.setTag(url);
        if (!TextUtils.isEmpty(url)) {
            // The match ignores case and finds ".gif" anywhere in the URL, including inside a
            // query string.
            if (url.toLowerCase().contains(".gif")) {
                holder.gifImageView.setVisibility(View.VISIBLE);
                holder.coverImg.setVisibility(View.GONE);
                // GIF covers are loaded as raw bytes off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on the background thread, and the views are touched only inside
                            // post, which runs that work on the view's UI thread.
                            final byte[] bs = SpUtils.loadBytes(url);

                            holder.gifImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!url.equals(holder.gifImageView.getTag())) {
                                        return;
                                    }
                                    // If setBytes or startAnimation throws, the exception is
                                    // caught so the card still falls back to a still cover.
                                    try {
                                        holder.gifImageView.setBytes(bs);
                                        holder.gifImageView.startAnimation();
                                        if (holder.gifImageView.getGifWidth() != 0) {
                                            holder.gifImageView.getGifHeight();
                                        }
                                    } catch (Exception e) {
                                        showStaticCover(holder, url);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            // A loading failure is also handed back through post, because
                            // showStaticCover changes views and must run on the UI thread.
                            holder.gifImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    showStaticCover(holder, url);
                                }
                            });
                        }
                    }
                }).start();
            } else {
                holder.coverImg.setVisibility(View.VISIBLE);
                holder.gifImageView.setVisibility(View.GONE);
                if (TitleCheckUtils.isSpecialTitle(rmTypeData.getTitleName())) {
                    ImageLoader.getInstance().displayImage(url, holder.coverImg, mChangeImgLoadOptions, null);
                } else {
                    ImageLoader.getInstance().displayImage(url, holder.coverImg, imageOptions, null);
                }
            }
            // The limited badge can appear only on items that have a cover; without a URL, both
            // cover views and the badge are hidden.
            holder.islimitedView.setVisibility(rmTypeData.isLimited()?View.VISIBLE:View.GONE);
        } else {
            holder.coverImg.setVisibility(View.GONE);
            holder.gifImageView.setVisibility(View.GONE);
            holder.islimitedView.setVisibility(View.GONE);
        }
        holder.discount.setVisibility(rmTypeData.hasDisccount() ? View.VISIBLE : View.GONE);
    }

    /**
     * Called only from posted runnables, so it runs on the main thread. The same tag check stops a
     * late fallback from overwriting a rebound holder. The fallback uses imageOptions even for
     * special titles.
     */
    private void showStaticCover(Viewholder holder, String url) {
        if (!url.equals(holder.gifImageView.getTag())) {
            return;
        }
        holder.gifImageView.setVisibility(View.GONE);
        holder.coverImg.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(url, holder.coverImg, imageOptions, null);
    }


    /**
     * Holds the card's views; coverImg and gifImageView share the cover area, and binding shows at
     * most one of them.
     */
    public static class Viewholder extends BaseViewHolder {
        ImageView coverImg;//图片
        TextView bookName;//标题
        TextView hotDesc;//描述
        ImageView discount;
        GifImageView gifImageView;
        RelativeLayout typeView11;
        ImageView islimitedView;

        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, onItemClickListener, onItemLongClickListener);
            coverImg = (ImageView) itemView.findViewById(R.id.rmTypeView11_coverImg);
            bookName = (TextView) itemView.findViewById(R.id.rmTypeView11_bookName);
            hotDesc = (TextView) itemView.findViewById(R.id.rmTypeView11_desc);
            discount = (ImageView) itemView.findViewById(R.id.rmTypeView11_discount);
            gifImageView = (GifImageView) itemView.findViewById(R.id.rmTypeView11_gif);
            typeView11 = (RelativeLayout) itemView.findViewById(R.id.type_view11);
            islimitedView = (ImageView) itemView.findViewById(R.id.rmTypeView11_islimited);
        }
    }
}
