/*
 * Binds one recommendation section to a layout with an optional large featured cover and up to
 * three small book slots. bindDataToHolder decides from the first book whether the large cover is
 * used. It then walks a running index through the list so the small slots take the next books in
 * order, and each slot is either filled through setData or hidden with its tag cleared. Each
 * filled image view gets a BookShopBannerBean as its tag, carrying the book id, the store id and
 * the section title. Viewholder resolves every child view once at construction, so binding only
 * sets text, images and visibility.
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
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.TitleCheckUtils;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RmListType5 extends RmListBasicType<RmTypeData, RmListType5.Viewholder> {

    @Override
    public int getType(RmTypeData rmTypeData5) {
        // The same id is returned whatever the data, so every RmTypeData bound through this class
        // shares the one holder layout built in buildHolder.
        return 104;
    }

    @Override
    public BaseViewHolder buildHolder(ViewGroup parent) {

        // Inflates against the parent with attachToRoot false, so the parent's layout params apply
        // while the RecyclerView stays responsible for attaching the row.
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview5, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, RmTypeData rmTypeData5, int postion) {
        List<VisitBookModel> bookList = rmTypeData5.getList();
        // A non-empty extension of the first book is the big cover; the small slots then start at the second book
        String extension = JsonUtils.getString(bookList.get(0).extension, "");
        boolean isBigUrl = !TextUtils.isEmpty(extension);
        // startIndex is where the small slots begin. With a big cover, a four-book list puts book
        // 0 on the big cover and books 1, 2 and 3 in the slots. Without one, books 0, 1 and 2 fill
        // the slots and a fourth book is not shown.
        int startIndex = (isBigUrl ? 1 : 0);
        if (isBigUrl) {
            VisitBookModel bianBook = bookList.get(0);
            // The discount badge is set both ways on each bind because a recycled holder keeps the
            // visibility left by the previous row.
            if (bianBook.hasDisccount()) {
                holder.discount.setVisibility(View.VISIBLE);
            } else {
                holder.discount.setVisibility(View.GONE);
            }
            setIsVisibility(holder.bigCoverImgLay, holder.bigBookName, holder.bigDesc, true);
            // The tag bean is what the big cover carries for a later tap: target method "4" with
            // the book id as argument, the store id, and the section title as navigation path.
            // Unlike the small slots, it is given no book index.
            BookShopBannerBean bannerBean = new BookShopBannerBean();
            bannerBean.targetmethod = "4";
            bannerBean.targetargument = bianBook.bigbook_id;
            bannerBean.bookstoreid = bianBook.bookstore_id;
            bannerBean.setNavigationPath(rmTypeData5.getTitleName());
            holder.bigCoverImg.setTag(bannerBean);
            holder.bigBookName.setText(bianBook.bigbook_name);
            holder.bigDesc.setText(JsonUtils.getString(bianBook.extension, "recommendwords"));
            // Image options are chosen per section: titles accepted by TitleCheckUtils load with
            // mChangeImgLoadOptions, others with imageOptions. setData makes the same choice for
            // the small slots.
            if (TitleCheckUtils.isTitleMatched(rmTypeData5.getTitleName())) {
                ImageLoader.getInstance().displayImage(extension, holder.bigCoverImg, mChangeImgLoadOptions, null);
            } else {
                ImageLoader.getInstance().displayImage(extension, holder.bigCoverImg, imageOptions, null);
            }
            holder.limited.setVisibility(bianBook.isLimited() ? View.VISIBLE : View.GONE);
        } else {
            holder.discount.setVisibility(View.GONE);
            setIsVisibility(holder.bigCoverImgLay, holder.bigBookName, holder.bigDesc, false);
        }

        // A slot is filled only if the list reaches the running index and that book has a cover
        // url. For example, a big cover with a two-book list fills slot 1 from book 1 and hides
        // slots 2 and 3.
        if (bookList.size() > startIndex && !TextUtils.isEmpty(bookList.get(startIndex).coverurl)) {
            VisitBookModel bookModel1 = bookList.get(startIndex);
            if (bookModel1.hasDisccount()) {
                holder.discount1.setVisibility(View.VISIBLE);
            } else {
                holder.discount1.setVisibility(View.GONE);
            }
            setIsVisibility(holder.smailCoverImg1Lay, holder.bookName1, holder.bookDesc1, true);
            setData(bookModel1, holder.smailCoverImg1, holder.bookName1, holder.bookDesc1, rmTypeData5.getTitleName(), startIndex);

            holder.limited1.setVisibility(bookModel1.isLimited() ? View.VISIBLE : View.GONE);
        } else {
            // Clearing the tag keeps a hidden, recycled slot from carrying the bean of a book
            // bound earlier.
            holder.smailCoverImg1.setTag(null);
            holder.discount1.setVisibility(View.GONE);
            setIsVisibility(holder.smailCoverImg1Lay, holder.bookName1, holder.bookDesc1, false);
        }

        // Advances to the next book for slot 2; the size check below stops reads past the end of a
        // short list.
        startIndex++;
        if (bookList.size() > startIndex && !TextUtils.isEmpty(bookList.get(startIndex).coverurl)) {
            VisitBookModel bookModel2 = bookList.get(startIndex);
            if (bookModel2.hasDisccount()) {
                holder.discount2.setVisibility(View.VISIBLE);
            } else {
                holder.discount2.setVisibility(View.GONE);
            }
            setIsVisibility(holder.smailCoverImg2Lay, holder.bookName2, holder.bookDesc2, true);
            setData(bookModel2, holder.smailCoverImg2, holder.bookName2, holder.bookDesc2, rmTypeData5.getTitleName(), startIndex);

            holder.limited2.setVisibility(bookModel2.isLimited() ? View.VISIBLE : View.GONE);
        } else {
            holder.smailCoverImg2.setTag(null);
            holder.discount2.setVisibility(View.GONE);
            setIsVisibility(holder.smailCoverImg2Lay, holder.bookName2, holder.bookDesc2, false);
        }

        startIndex++;
        if (bookList.size() > startIndex && !TextUtils.isEmpty(bookList.get(startIndex).coverurl)) {
            VisitBookModel bookModel3 = bookList.get(startIndex);
            if (bookModel3.hasDisccount()) {
                holder.discount3.setVisibility(View.VISIBLE);
            } else {
                holder.discount3.setVisibility(View.GONE);
            }
            setIsVisibility(holder.smailCoverImg3Lay, holder.bookName3, holder.bookDesc3, true);
            setData(bookModel3, holder.smailCoverImg3, holder.bookName3, holder.bookDesc3, rmTypeData5.getTitleName(), startIndex);

            holder.limited3.setVisibility(bookModel3.isLimited() ? View.VISIBLE : View.GONE);
        } else {
            holder.smailCoverImg3.setTag(null);
            holder.discount3.setVisibility(View.GONE);
            setIsVisibility(holder.smailCoverImg3Lay, holder.bookName3, holder.bookDesc3, false);
        }
    }

    /**
     * Applies one visibility to a slot's image container, name and description so the three always
     * agree.
     */
    private void setIsVisibility(View iv, TextView tvName, TextView tvDesc, boolean isVisible) {
        tvName.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvDesc.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        iv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills one small slot. It builds the tag bean with index as the book's position in the list,
     * so 1 for the first slot when a big cover is shown. It then sets the name and the key name
     * formatted by CommonUtils, and loads the cover with the options chosen by the section title.
     */
    private void setData(VisitBookModel bookModel, ImageView iv, TextView tvName, TextView tvDesc, String title, int index) {
        BookShopBannerBean bean = new BookShopBannerBean();
        bean.targetmethod = "4";
        bean.targetargument = bookModel.bigbook_id;
        bean.bookstoreid = bookModel.bookstore_id;
        bean.setNavigationPath(title);
        bean.setBookIndex(index);
        iv.setTag(bean);
        tvName.setText(bookModel.bigbook_name);
        tvDesc.setText(CommonUtils.formatKeyName(bookModel.key_name));
        if (TitleCheckUtils.isTitleMatched(title)) {
            ImageLoader.getInstance().displayImage(bookModel.coverurl, iv, mChangeImgLoadOptions, null);
        } else {
            ImageLoader.getInstance().displayImage(bookModel.coverurl, iv, imageOptions, null);
        }

    }

    /**
     * Holds every child of the typeview5 row, looked up once per inflated view; field groups 1 to
     * 3 belong to the three small slots and the unnumbered ones to the big cover.
     */
    public static class Viewholder extends BaseViewHolder {

        View bigCoverImgLay;
        ImageView bigCoverImg;
        View smailCoverImg1Lay;
        ImageView smailCoverImg1;
        TextView bookName1;
        View smailCoverImg2Lay;
        ImageView smailCoverImg2;
        TextView bookName2;
        View smailCoverImg3Lay;
        ImageView smailCoverImg3;
        TextView bookName3;
        TextView bigDesc;
        TextView bigBookName;
        TextView bookDesc1;
        TextView bookDesc2;
        TextView bookDesc3;
        ImageView discount;
        ImageView discount1;
        ImageView discount2;
        ImageView discount3;
        ImageView limited;
        ImageView limited1;
        ImageView limited2;
        ImageView limited3;

        public Viewholder(View itemView) {
            // The one-argument form passes no click or long-click listener to BaseViewHolder.
            this(itemView, null, null);
        }

        public Viewholder(View itemView, BaseViewHolder.OnItemClickListener clickListener, BaseViewHolder.OnItemLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
            bigCoverImgLay = itemView.findViewById(R.id.rmTypeView5_bigCoverImgLay);
            bigCoverImg = (ImageView) itemView.findViewById(R.id.rmTypeView5_bigCoverImg);
            smailCoverImg1Lay = itemView.findViewById(R.id.rmTypeView5_smailCoverImg1Lay);
            smailCoverImg1 = (ImageView) itemView.findViewById(R.id.rmTypeView5_smailCoverImg1);
            bookName1 = (TextView) itemView.findViewById(R.id.rmTypeView5_bookName1);
            smailCoverImg2Lay = itemView.findViewById(R.id.rmTypeView5_smailCoverImg2Lay);
            smailCoverImg2 = (ImageView) itemView.findViewById(R.id.rmTypeView5_smailCoverImg2);
            bookName2 = (TextView) itemView.findViewById(R.id.rmTypeView5_bookName2);
            smailCoverImg3Lay = itemView.findViewById(R.id.rmTypeView5_smailCoverImg3Lay);
            smailCoverImg3 = (ImageView) itemView.findViewById(R.id.rmTypeView5_smailCoverImg3);
            bookName3 = (TextView) itemView.findViewById(R.id.rmTypeView5_bookName3);
            bigDesc = (TextView) itemView.findViewById(R.id.rmTypeView5_bigDesc);
            bigBookName = (TextView) itemView.findViewById(R.id.rmTypeView5_bigBookName);
            bookDesc1 = (TextView) itemView.findViewById(R.id.rmTypeView5_bookDesc1);
            bookDesc2 = (TextView) itemView.findViewById(R.id.rmTypeView5_bookDesc2);
            bookDesc3 = (TextView) itemView.findViewById(R.id.rmTypeView5_bookDesc3);
            discount = (ImageView) itemView.findViewById(R.id.rmTypeView5_discount);
            discount1 = (ImageView) itemView.findViewById(R.id.rmTypeView5_discount1);
            discount2 = (ImageView) itemView.findViewById(R.id.rmTypeView5_discount2);
            discount3 = (ImageView) itemView.findViewById(R.id.rmTypeView5_discount3);
            limited = (ImageView) itemView.findViewById(R.id.rmTypeView5_islimited);
            limited1 = (ImageView) itemView.findViewById(R.id.rmTypeView5_islimited1);
            limited2 = (ImageView) itemView.findViewById(R.id.rmTypeView5_islimited2);
            limited3 = (ImageView) itemView.findViewById(R.id.rmTypeView5_islimited3);
        }
    }
}
