/*
 * Binds a novel topic section with one featured entry and up to four smaller covers, taken from
 * list positions 0 to 4 in order. Each position is shown only when the list reaches it and its
 * cover url is non-empty; otherwise its views are hidden. Every shown entry gets a
 * BookShopBannerBean with target method "25", the novel id, its list position as book index, and
 * the section title. The featured bean is tagged on the whole cover block and the small ones on
 * their images.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.entitys.RmTypeData9;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RmListType9 extends RmListBasicType<RmTypeData9, RmListType9.Viewholder> {

    @Override
    public int getType(RmTypeData9 rmListType) {
        return 109;
    }

    @Override
    public BaseViewHolder buildHolder(ViewGroup parent) {

        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview9, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, RmTypeData9 topicBean, int postion) {

        List<NovelTopicListBean> list = topicBean.getList();

        // Position 0 drives the featured block, which shows its cover, name, summary and author.
        // The whole coverImgView is hidden when the list is empty or the first cover url is empty.
        if (list.size() > 0 && !TextUtils.isEmpty(list.get(0).coverurl)) {
            holder.coverImgView.setVisibility(View.VISIBLE);
            NovelTopicListBean bigTopic = list.get(0);
            BookShopBannerBean bigbean = new BookShopBannerBean();
            // Target method "25" is used for every entry in this section, while the book sections
            // in RmListType5 use "4".
            bigbean.targetmethod = "25";
            bigbean.targetargument = bigTopic.novelid;
            bigbean.setBookIndex(0);
            bigbean.setNavigationPath(topicBean.getTitleName());
            ImageLoader.getInstance().displayImage(bigTopic.coverurl, holder.bigCoverImg, imageOptions, null);
            holder.bigBookName.setText(bigTopic.name);
            holder.bookDesc.setText(bigTopic.summary);
            // Appending an empty string turns a null author into the text "null" instead of
            // passing null to setText.
            holder.bookAuthor.setText(bigTopic.author + "");
            holder.bookName1.setText(bigTopic.name);
            // The tag goes on the container rather than the image, so the whole featured area
            // carries the bean.
            holder.coverImgView.setTag(bigbean);
        } else {
            holder.coverImgView.setVisibility(View.GONE);
        }

        // Each small slot checks that size exceeds its position, so a three-item list fills slots
        // 1 and 2 and hides slots 3 and 4.
        if (list.size() > 1 && !TextUtils.isEmpty(list.get(1).coverurl)) {
            NovelTopicListBean topic1 = list.get(1);
            BookShopBannerBean bookBean1 = new BookShopBannerBean();
            bookBean1.targetmethod = "25";
            bookBean1.targetargument = topic1.novelid;
            // The book index equals the list position, here 1, matching the slot number.
            bookBean1.setBookIndex(1);
            bookBean1.setNavigationPath(topicBean.getTitleName());
            ImageLoader.getInstance().displayImage(topic1.coverurl, holder.smailCoverImg1, imageOptions, null);
            holder.bookName1.setText(topic1.name);
            holder.smailCoverImg1.setVisibility(View.VISIBLE);
            holder.bookName1.setVisibility(View.VISIBLE);
            holder.smailCoverImg1.setTag(bookBean1);
        } else {
            // Hiding both the image and the name leaves the slot fully blank for a recycled holder
            // that showed a book before.
            holder.smailCoverImg1.setVisibility(View.GONE);
            holder.bookName1.setVisibility(View.GONE);
        }

        if (list.size() > 2 && !TextUtils.isEmpty(list.get(2).coverurl)) {
            NovelTopicListBean topic2 = list.get(2);
            BookShopBannerBean bookBean2 = new BookShopBannerBean();
            bookBean2.targetmethod = "25";
            bookBean2.targetargument = topic2.novelid;
            bookBean2.setBookIndex(2);
            bookBean2.setNavigationPath(topicBean.getTitleName());
            ImageLoader.getInstance().displayImage(topic2.coverurl, holder.smailCoverImg2, imageOptions, null);
            holder.smailCoverImg2.setTag(bookBean2);
            holder.bookName2.setText(topic2.name);
            holder.smailCoverImg2.setVisibility(View.VISIBLE);
            holder.bookName2.setVisibility(View.VISIBLE);
        } else {
            holder.smailCoverImg2.setVisibility(View.GONE);
            holder.bookName2.setVisibility(View.GONE);
        }

        if (list.size() > 3 && !TextUtils.isEmpty(list.get(3).coverurl)) {
            NovelTopicListBean topic3 = list.get(3);
            BookShopBannerBean bookBean3 = new BookShopBannerBean();
            bookBean3.targetmethod = "25";
            bookBean3.targetargument = topic3.novelid;
            bookBean3.setBookIndex(3);
            bookBean3.setNavigationPath(topicBean.getTitleName());
            ImageLoader.getInstance().displayImage(topic3.coverurl, holder.smailCoverImg3, imageOptions, null);
            holder.bookName3.setText(topic3.name);
            holder.smailCoverImg3.setVisibility(View.VISIBLE);
            holder.bookName3.setVisibility(View.VISIBLE);
            holder.smailCoverImg3.setTag(bookBean3);
        } else {
            holder.smailCoverImg3.setVisibility(View.GONE);
            holder.bookName3.setVisibility(View.GONE);
        }

        // The fourth small slot is the last one read; items beyond position 4 are not shown.
        if (list.size() > 4 && !TextUtils.isEmpty(list.get(4).coverurl)) {
            NovelTopicListBean topic4 = list.get(4);
            BookShopBannerBean bookBean4 = new BookShopBannerBean();
            bookBean4.targetmethod = "25";
            bookBean4.targetargument = topic4.novelid;
            bookBean4.setBookIndex(4);
            bookBean4.setNavigationPath(topicBean.getTitleName());
            ImageLoader.getInstance().displayImage(topic4.coverurl, holder.smailCoverImg4, imageOptions, null);
            holder.bookName4.setText(topic4.name);
            holder.smailCoverImg4.setVisibility(View.VISIBLE);
            holder.bookName4.setVisibility(View.VISIBLE);
            holder.smailCoverImg4.setTag(bookBean4);
        } else {
            holder.smailCoverImg4.setVisibility(View.GONE);
            holder.bookName4.setVisibility(View.GONE);
        }
    }

    /**
     * The fields cover the featured block (container, image, name, description, author) and four
     * numbered small slots, each an image plus a name.
     */
    public static class Viewholder extends BaseViewHolder {

        View coverImgView;

        ImageView bigCoverImg;
        ImageView smailCoverImg1;
        TextView bookName1;
        ImageView smailCoverImg2;
        TextView bookName2;
        ImageView smailCoverImg3;
        TextView bookName3;
        ImageView smailCoverImg4;
        TextView bookName4;
        TextView bigBookName;
        TextView bookDesc;
        TextView bookAuthor;

        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, BaseViewHolder.OnItemClickListener clickListener, BaseViewHolder.OnItemLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
            bigCoverImg = (ImageView) itemView.findViewById(R.id.rmTypeView9_bigCoverImg);
            smailCoverImg1 = (ImageView) itemView.findViewById(R.id.rmTypeView9_smailCoverImg1);
            bookName1 = (TextView) itemView.findViewById(R.id.rmTypeView9_bookName1);
            smailCoverImg2 = (ImageView) itemView.findViewById(R.id.rmTypeView9_smailCoverImg2);
            bookName2 = (TextView) itemView.findViewById(R.id.rmTypeView9_bookName2);
            smailCoverImg3 = (ImageView) itemView.findViewById(R.id.rmTypeView9_smailCoverImg3);
            bookName3 = (TextView) itemView.findViewById(R.id.rmTypeView9_bookName3);
            smailCoverImg4 = (ImageView) itemView.findViewById(R.id.rmTypeView9_smailCoverImg4);
            bookName4 = (TextView) itemView.findViewById(R.id.rmTypeView9_bookName4);
            bigBookName = (TextView) itemView.findViewById(R.id.rmTypeView9_name);
            bookDesc = (TextView) itemView.findViewById(R.id.rmTypeView9_desc);
            bookAuthor = (TextView) itemView.findViewById(R.id.rmTypeView9_author);
            coverImgView = itemView.findViewById(R.id.coverImg_view);
        }
    }
}
