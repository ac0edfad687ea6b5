/*
 * A list row for one topic comic, which the owner configures through setData, setLabel and
 * optionally setStyle and setStatisticsTag before the list binds it. bindView reads those fields
 * each time the row is drawn, so a later setter call shows only after the row is bound again. The
 * cover loads through the shared ImageLoader with the options given at construction.
 */
package com.android.comicsisland.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.ComicTopicBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.ListItem;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * A row of a topic page showing a comic (cover, name, description) with a label (text colour, text,
 * background); the discount style also shows the description as the discount line.
 */
public class ComicTopicItem implements ListItem {

    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_DISCOUNT = 1;

    private final DisplayImageOptions imageOptions;
    private ComicTopicBean data;
    private String statisticsTag;
    private String labelColor;
    private String labelText;
    private int labelBackground;
    /**
     * Defaults to STYLE_NORMAL, so the description line shows the description alone unless
     * setStyle(STYLE_DISCOUNT) is called.
     */
    private int style = STYLE_NORMAL;

    public ComicTopicItem(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public void setData(ComicTopicBean data) {
        this.data = data;
    }

    public void setStatisticsTag(String statisticsTag) {
        this.statisticsTag = statisticsTag;
    }

    public void setLabel(String color, String text, int background) {
        this.labelColor = color;
        this.labelText = text;
        this.labelBackground = background;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_comic;
    }

    @Override
    public void bindView(BaseViewHolder holder, int position) {
        // data must be set before the row is bound, because bindView reads it without a null
        // check.
        ImageLoader.getInstance().displayImage(data.getCoverurl(), (ImageView) holder.itemView.findViewById(R.id.image), imageOptions);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(data.getName());
        TextView label = (TextView) holder.itemView.findViewById(R.id.label);
        label.setText(labelText);
        // labelColor is a colour string such as "#FF0000" that Color.parseColor accepts, and a
        // string it cannot parse makes it throw. When labelColor is null, the label keeps the text
        // colour from its layout.
        if (labelColor != null) {
            label.setTextColor(Color.parseColor(labelColor));
        }
        // labelBackground is a drawable resource id, and 0 removes the background. In the discount
        // style the description line then becomes the label text, a space and the description:
        // label "Sale" with description "Weekend only" gives "Sale Weekend only".
        label.setBackgroundResource(labelBackground);
        ((TextView) holder.itemView.findViewById(R.id.description)).setText(
                style == STYLE_DISCOUNT ? labelText + " " + data.getDescription() : data.getDescription());
    }
}
