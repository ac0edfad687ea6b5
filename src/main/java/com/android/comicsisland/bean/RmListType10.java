/*
 * Renders a recommendation row of up to six book slots, each with a cover, name, description,
 * discount badge and limited badge. bindDataToHolder walks the slots one to six in order. It fills
 * slot i from element i-1 of the row's book list when that element exists and has a cover URL, and
 * hides the slot otherwise. setData fills a shown slot and attaches a BookShopBannerBean to its
 * cover image as the view tag, while setIsVisibility shows or hides the slot's cover container,
 * name and description together. ViewHolder looks up every slot view once, so each bind only
 * reassigns content.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.entitys.RmTypeData;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.TitleCheckUtils;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Row type for RmTypeData sections whose book list feeds a fixed grid of six slots; books after
 * the sixth are never displayed.
 */
public class RmListType10 extends RmListBasicType<RmTypeData, RmListType10.ViewHolder> {

    /**
     * Returns the constant view-type id 110 for every item, so all data bound by this class shares
     * one holder layout.
     */
    @Override
    public int getType(RmTypeData rmTypeData) {
        return 110;
    }

    /**
     * Inflates the six-slot layout with the parent supplied for layout parameters but without
     * attaching it, as the RecyclerView attaches the item itself.
     */
    @Override
    public BaseViewHolder buildHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview10, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Expects getBookList to return a non-null list. Slots map to list positions one-to-one with
     * no compaction. For a four-book list whose third book has an empty cover URL, slots 1, 2 and
     * 4 are shown while slots 3, 5 and 6 are hidden.
     */
    @Override
    public void bindDataToHolder(ViewHolder holder, RmTypeData rmTypeData, int postion) {
        List<VisitBookModel> bookList = rmTypeData.getBookList();
        String titleName = rmTypeData.getTitleName();
        // Both checks are needed: the size check stops an index past the end of the list, and the
        // cover check hides a book that has no image instead of showing an empty frame.
        if (bookList.size() > 0&&!TextUtils.isEmpty(bookList.get(0).coverurl)) {
            VisitBookModel bookModel = bookList.get(0);
            setData(bookModel, holder.smailCoverImg1, holder.bookName1, holder.bookDesc1, titleName, 0);
            setIsVisibility(holder.smailCoverImg1Lay, holder.bookName1, holder.bookDesc1, true);
            // Badges follow the current book's own flags, so a recycled holder does not keep the
            // badge state of the book it showed before.
            holder.discount1.setVisibility(bookModel.hasDisccount() ? View.VISIBLE : View.GONE);
            holder.islimited1.setVisibility(bookModel.isLimited() ? View.VISIBLE : View.GONE);
        } else {
            // Clearing the tag keeps a recycled holder from retaining the BookShopBannerBean of a
            // book it showed earlier in this slot.
            holder.smailCoverImg1.setTag(null);
            holder.discount1.setVisibility(View.GONE);
            setIsVisibility(holder.smailCoverImg1Lay, holder.bookName1, holder.bookDesc1, false);
        }
        // Slots two to six repeat the slot-one logic with list indexes 1 to 5, and each passes
        // that same zero-based index on to setData.
        if (bookList.size() > 1&&!TextUtils.isEmpty(bookList.get(1).coverurl)) {
            VisitBookModel bookModel = bookList.get(1);
            setData(bookModel, holder.smailCoverImg2, holder.bookName2, holder.bookDesc2, titleName, 1);
            setIsVisibility(holder.smailCoverImg2Lay, holder.bookName2, holder.bookDesc2, true);
            holder.discount2.setVisibility(bookModel.hasDisccount() ? View.VISIBLE : View.GONE);
            holder.islimited2.setVisibility(bookModel.isLimited() ? View.VISIBLE : View.GONE);
        } else {
            holder.smailCoverImg2.setTag(null);
            holder.discount2.setVisibility(View.GONE);
            setIsVisibility(holder.smailCoverImg2Lay, holder.bookName2, holder.bookDesc2, false);
        }
        if (bookList.size() > 2&&!TextUtils.isEmpty(bookList.get(2).coverurl)) {
            VisitBookModel bookModel = bookList.get(2);
            setData(bookModel, holder.smailCoverImg3, holder.bookName3, holder.bookDesc3, titleName, 2);
            setIsVisibility(holder.smailCoverImg3Lay, holder.bookName3, holder.bookDesc3, true);
            holder.discount3.setVisibility(bookModel.hasDisccount() ? View.VISIBLE : View.GONE);
            holder.islimited3.setVisibility(bookModel.isLimited() ? View.VISIBLE : View.GONE);
        } else {
            holder.smailCoverImg3.setTag(null);
            holder.discount3.setVisibility(View.GONE);
            setIsVisibility(holder.smailCoverImg3Lay, holder.bookName3, holder.bookDesc3, false);
        }
        if (bookList.size() > 3&&!TextUtils.isEmpty(bookList.get(3).coverurl)) {
            VisitBookModel bookModel = bookList.get(3);
            setData(bookModel, holder.smailCoverImg4, holder.bookName4, holder.bookDesc4, titleName, 3);
            setIsVisibility(holder.smailCoverImg4Lay, holder.bookName4, holder.bookDesc4, true);
            holder.discount4.setVisibility(bookModel.hasDisccount() ? View.VISIBLE : View.GONE);
            holder.islimited4.setVisibility(bookModel.isLimited() ? View.VISIBLE : View.GONE);
        } else {
            holder.smailCoverImg4.setTag(null);
            holder.discount4.setVisibility(View.GONE);
            setIsVisibility(holder.smailCoverImg4Lay, holder.bookName4, holder.bookDesc4, false);
        }
        if (bookList.size() > 4&&!TextUtils.isEmpty(bookList.get(4).coverurl)) {
            VisitBookModel bookModel = bookList.get(4);
            setData(bookModel, holder.smailCoverImg5, holder.bookName5, holder.bookDesc5, titleName, 4);
            setIsVisibility(holder.smailCoverImg5Lay, holder.bookName5, holder.bookDesc5, true);
            holder.discount5.setVisibility(bookModel.hasDisccount() ? View.VISIBLE : View.GONE);
            holder.islimited5.setVisibility(bookModel.isLimited() ? View.VISIBLE : View.GONE);
        } else {
            holder.smailCoverImg5.setTag(null);
            holder.discount5.setVisibility(View.GONE);
            setIsVisibility(holder.smailCoverImg5Lay, holder.bookName5, holder.bookDesc5, false);
        }
        if (bookList.size() > 5&&!TextUtils.isEmpty(bookList.get(5).coverurl)) {
            VisitBookModel bookModel = bookList.get(5);
            setData(bookModel, holder.smailCoverImg6, holder.bookName6, holder.bookDesc6, titleName, 5);
            setIsVisibility(holder.smailCoverImg6Lay, holder.bookName6, holder.bookDesc6, true);
            holder.discount6.setVisibility(bookModel.hasDisccount() ? View.VISIBLE : View.GONE);
            holder.islimited6.setVisibility(bookModel.isLimited() ? View.VISIBLE : View.GONE);
        } else {
            holder.smailCoverImg6.setTag(null);
            holder.discount6.setVisibility(View.GONE);
            setIsVisibility(holder.smailCoverImg6Lay, holder.bookName6, holder.bookDesc6, false);
        }
    }

    /**
     * Applies one visibility to the slot's container, name and description so these three views
     * always share a state; the badges are set separately by the caller.
     */
    private void setIsVisibility(View iv, TextView tvName, TextView tvDesc, boolean isVisible) {
        tvName.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvDesc.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        iv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    //设置一些图书数据
    private void setData(VisitBookModel dataModel, ImageView iv, TextView tvName, TextView tvDesc, String titleName, int index) {
        // Builds the click target for this slot. The bean carries the book id as targetargument,
        // its bookstore id, the zero-based slot index and the row title as navigation path, with
        // targetmethod fixed to "4".
        BookShopBannerBean bannerBean = new BookShopBannerBean();
        bannerBean.targetmethod = "4";
        bannerBean.targetargument = dataModel.bigbook_id;
        bannerBean.bookstoreid = dataModel.bookstore_id;
        bannerBean.setBookIndex(index);
        bannerBean.setNavigationPath(titleName);
        // Storing the bean as the cover's tag ties it to this view, and bindDataToHolder sets the
        // tag back to null whenever the slot is hidden.
        iv.setTag(bannerBean);
        tvName.setText(dataModel.bigbook_name);
        // The description text is key_name passed through CommonUtils.getKeyName, not the raw
        // field.
        tvDesc.setText(CommonUtils.getKeyName(dataModel.key_name));
        // Rows whose title TitleCheckUtils.isSpecialTitle accepts load covers with
        // mChangeImgLoadOptions, and all other rows use imageOptions; both option sets come from
        // the base type.
        if (TitleCheckUtils.isSpecialTitle(titleName)) {
            ImageLoader.getInstance().displayImage(dataModel.coverurl, iv, mChangeImgLoadOptions, null);
        } else {
            ImageLoader.getInstance().displayImage(dataModel.coverurl, iv, imageOptions, null);
        }
    }


    /**
     * Holds direct references to every slot's views, numbered 1 to 6 to match the slots in
     * bindDataToHolder. Each slot has a cover container, cover image, name, description, discount
     * badge and limited badge.
     */
    public static class ViewHolder extends BaseViewHolder {
        View smailCoverImg1Lay;
        ImageView smailCoverImg1;
        View smailCoverImg2Lay;
        ImageView smailCoverImg2;
        View smailCoverImg3Lay;
        ImageView smailCoverImg3;
        View smailCoverImg4Lay;
        ImageView smailCoverImg4;
        View smailCoverImg5Lay;
        ImageView smailCoverImg5;
        View smailCoverImg6Lay;
        ImageView smailCoverImg6;
        TextView bookName1;
        TextView bookName2;
        TextView bookName3;
        TextView bookName4;
        TextView bookName5;
        TextView bookName6;
        TextView bookDesc1;
        TextView bookDesc2;
        TextView bookDesc3;
        TextView bookDesc4;
        TextView bookDesc5;
        TextView bookDesc6;
        ImageView discount1;
        ImageView discount2;
        ImageView discount3;
        ImageView discount4;
        ImageView discount5;
        ImageView discount6;
        ImageView islimited1;
        ImageView islimited2;
        ImageView islimited3;
        ImageView islimited4;
        ImageView islimited5;
        ImageView islimited6;

        /**
         * Builds a holder with no click or long-click listener by passing null for both.
         */
        public ViewHolder(View itemView) {
            this(itemView, null, null);
        }

        /**
         * Resolves all 36 view references once by id. Each id must exist in
         * layout_recommend_typeview10, because findViewById returns null for a missing one and the
         * bind then calls methods on that field.
         */
        public ViewHolder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, onItemClickListener, onItemLongClickListener);
            smailCoverImg1Lay = itemView.findViewById(R.id.rmTypeView10_smailCoverImg1Lay);
            smailCoverImg1 = (ImageView) itemView.findViewById(R.id.rmTypeView10_smailCoverImg1);
            smailCoverImg2Lay = itemView.findViewById(R.id.rmTypeView10_smailCoverImg2Lay);
            smailCoverImg2 = (ImageView) itemView.findViewById(R.id.rmTypeView10_smailCoverImg2);
            smailCoverImg3Lay = itemView.findViewById(R.id.rmTypeView10_smailCoverImg3Lay);
            smailCoverImg3 = (ImageView) itemView.findViewById(R.id.rmTypeView10_smailCoverImg3);
            smailCoverImg4Lay = itemView.findViewById(R.id.rmTypeView10_smailCoverImg4Lay);
            smailCoverImg4 = (ImageView) itemView.findViewById(R.id.rmTypeView10_smailCoverImg4);
            smailCoverImg5Lay = itemView.findViewById(R.id.rmTypeView10_smailCoverImg5Lay);
            smailCoverImg5 = (ImageView) itemView.findViewById(R.id.rmTypeView10_smailCoverImg5);
            smailCoverImg6Lay = itemView.findViewById(R.id.rmTypeView10_smailCoverImg6Lay);
            smailCoverImg6 = (ImageView) itemView.findViewById(R.id.rmTypeView10_smailCoverImg6);
            bookName1 = (TextView) itemView.findViewById(R.id.rmTypeView10_bookName1);
            bookName2 = (TextView) itemView.findViewById(R.id.rmTypeView10_bookName2);
            bookName3 = (TextView) itemView.findViewById(R.id.rmTypeView10_bookName3);
            bookName4 = (TextView) itemView.findViewById(R.id.rmTypeView10_bookName4);
            bookName5 = (TextView) itemView.findViewById(R.id.rmTypeView10_bookName5);
            bookName6 = (TextView) itemView.findViewById(R.id.rmTypeView10_bookName6);
            bookDesc1 = (TextView) itemView.findViewById(R.id.rmTypeView10_bookDesc1);
            bookDesc2 = (TextView) itemView.findViewById(R.id.rmTypeView10_bookDesc2);
            bookDesc3 = (TextView) itemView.findViewById(R.id.rmTypeView10_bookDesc3);
            bookDesc4 = (TextView) itemView.findViewById(R.id.rmTypeView10_bookDesc4);
            bookDesc5 = (TextView) itemView.findViewById(R.id.rmTypeView10_bookDesc5);
            bookDesc6 = (TextView) itemView.findViewById(R.id.rmTypeView10_bookDesc6);

            discount1 = (ImageView) itemView.findViewById(R.id.rmTypeView10_discount1);
            discount2 = (ImageView) itemView.findViewById(R.id.rmTypeView10_discount2);
            discount3 = (ImageView) itemView.findViewById(R.id.rmTypeView10_discount3);
            discount4 = (ImageView) itemView.findViewById(R.id.rmTypeView10_discount4);
            discount5 = (ImageView) itemView.findViewById(R.id.rmTypeView10_discount5);
            discount6 = (ImageView) itemView.findViewById(R.id.rmTypeView10_discount6);

            islimited1 = (ImageView) itemView.findViewById(R.id.rmTypeView10_islimited1);
            islimited2 = (ImageView) itemView.findViewById(R.id.rmTypeView10_islimited2);
            islimited3 = (ImageView) itemView.findViewById(R.id.rmTypeView10_islimited3);
            islimited4 = (ImageView) itemView.findViewById(R.id.rmTypeView10_islimited4);
            islimited5 = (ImageView) itemView.findViewById(R.id.rmTypeView10_islimited5);
            islimited6 = (ImageView) itemView.findViewById(R.id.rmTypeView10_islimited6);

        }
    }
}
