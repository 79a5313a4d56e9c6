/*
 * Builds the boutique page as one vertical list of sections, each drawn by its own kind of holder.
 * Each BookSection carries a type number that becomes the row's view type. onCreateViewHolder
 * inflates the matching layout and holder for that number, and onBindViewHolder hands the section
 * to that holder's data method. The type given to the constructor goes only to the category-button
 * holder, to pick its label set. setSections replaces the list and redraws every row.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.viewholder.BoutiqueAreaViewHolder;
import com.evrotia.bookv4.viewholder.BoutiqueBoyChosenViewHolder;
import com.evrotia.bookv4.viewholder.BoutiqueFlipperViewHolder;
import com.evrotia.bookv4.viewholder.BoutiqueFreeViewHolder;
import com.evrotia.bookv4.viewholder.BoutiqueHotNewViewHolder;
import com.evrotia.bookv4.viewholder.BoutiqueLimitedAdapter;
import com.evrotia.bookv4.viewholder.BoutiqueMonthViewHolder;
import com.evrotia.bookv4.viewholder.BoutiqueOriginalViewHolder;
import com.evrotia.bookv4.viewholder.BoutiquePopHotViewHolder;
import com.evrotia.bookv4.viewholder.BoutiqueSingleImageViewHolder;

import java.util.List;

import unnamed.BookSection;

public class BoutiqueNewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<BookSection> sections;
    private int type; //传给标签栏，决定显示哪一组分类标签

    public BoutiqueNewListAdapter(Activity activity, List<BookSection> sections, int type) {
        this.activity = activity;
        this.sections = sections;
        this.type = type;
    }

    public void setSections(List<BookSection> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Numbers 0 through 11 each map to one layout and holder class, so these values must match
        // the type numbers set on the BookSection objects.
        switch (viewType) {
            case 0:
                View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_recommand_head, parent, false);
                // The head holder is the only kind built without the rest of this pattern's extra
                // arguments.
                BoutiqueHeadAdapter headHolder = new BoutiqueHeadAdapter(activity, headView);
                return headHolder;

            case 1:
                View labelView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_label_btn, parent, false);
                // The label holder parses its labels in its constructor, so the adapter's type has
                // to be passed here rather than at bind time.
                BoutiqueLabelAdapter labelHolder = new BoutiqueLabelAdapter(activity, labelView, type);
                return labelHolder;

            case 2:
                View limitedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_limited_time, parent, false);
                BoutiqueLimitedAdapter limitedHolder = new BoutiqueLimitedAdapter(activity, limitedView);
                return limitedHolder;

            case 3:
                View hotNewView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_hot_new, parent, false);
                BoutiqueHotNewViewHolder hotNewHolder = new BoutiqueHotNewViewHolder(activity, hotNewView, 0);
                return hotNewHolder;

            case 4:
                View popHotView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pop_hot, parent, false);
                BoutiquePopHotViewHolder popHotHolder = new BoutiquePopHotViewHolder(activity, popHotView);
                return popHotHolder;

            case 5:
                View boyChosenView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_boy_chosen_list, parent, false);
                BoutiqueBoyChosenViewHolder boyChosenHolder = new BoutiqueBoyChosenViewHolder(activity, boyChosenView);
                return boyChosenHolder;

            case 6:
                View singleImageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_boutique_advice, parent, false);
                BoutiqueSingleImageViewHolder singleImageHolder = new BoutiqueSingleImageViewHolder(activity, singleImageView);
                return singleImageHolder;

            case 7:
                View monthView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_boy_hot, parent, false);
                BoutiqueMonthViewHolder monthHolder = new BoutiqueMonthViewHolder(activity, monthView);
                return monthHolder;

            case 8:
                View areaView = LayoutInflater.from(parent.getContext()).inflate(R.layout.boutique_list_item, parent, false);
                BoutiqueAreaViewHolder areaHolder = new BoutiqueAreaViewHolder(activity, areaView);
                return areaHolder;

            case 9:
                View flipperView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_boutique_flipper, parent, false);
                BoutiqueFlipperViewHolder flipperHolder = new BoutiqueFlipperViewHolder(activity, flipperView);
                return flipperHolder;

            case 10:
                View freeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_free_holder, parent, false);
                BoutiqueFreeViewHolder freeViewHolder = new BoutiqueFreeViewHolder(activity, freeView, 0);
                return freeViewHolder;

            case 11:
                View originalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_original_holder, parent, false);
                BoutiqueOriginalViewHolder originalHolder = new BoutiqueOriginalViewHolder(activity, originalView);
                return originalHolder;

            // Any unlisted number returns no holder, so every section's type must be one of the
            // cases above.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The height is reset to wrap content before each bind, so a recycled view is measured
        // from its new content instead of keeping a height set earlier.
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        BookSection section = sections.get(position);
        // A null entry is left unbound.
        if (section == null) {
            return;
        }

        // Holders are matched by class. The head holder receives only the section's book list;
        // every other kind receives the whole section.
        if (holder instanceof BoutiqueHeadAdapter) {
            BoutiqueHeadAdapter headHolder = (BoutiqueHeadAdapter) holder;
            headHolder.bindItems(section.list);

        } else if (holder instanceof BoutiqueLimitedAdapter) {
            BoutiqueLimitedAdapter limitedHolder = (BoutiqueLimitedAdapter) holder;
            limitedHolder.initData(section);

        } else if (holder instanceof BoutiqueHotNewViewHolder) {
            BoutiqueHotNewViewHolder hotNewHolder = (BoutiqueHotNewViewHolder) holder;
            hotNewHolder.initData(section);

        } else if (holder instanceof BoutiqueLabelAdapter) {
            // The label holder is not refilled; only its buttons' visibility follows the section's
            // books.
            BoutiqueLabelAdapter labelHolder = (BoutiqueLabelAdapter) holder;
            labelHolder.updateVisibility(section);

        } else if (holder instanceof BoutiquePopHotViewHolder) {
            BoutiquePopHotViewHolder popHotHolder = (BoutiquePopHotViewHolder) holder;
            popHotHolder.initData(section);

        } else if (holder instanceof BoutiqueBoyChosenViewHolder) {
            BoutiqueBoyChosenViewHolder boyChosenHolder = (BoutiqueBoyChosenViewHolder) holder;
            boyChosenHolder.initData(section);

        } else if (holder instanceof BoutiqueSingleImageViewHolder) {
            BoutiqueSingleImageViewHolder singleImageHolder = (BoutiqueSingleImageViewHolder) holder;
            singleImageHolder.initData(section);

        } else if (holder instanceof BoutiqueMonthViewHolder) {
            BoutiqueMonthViewHolder monthHolder = (BoutiqueMonthViewHolder) holder;
            monthHolder.initData(section);

        } else if (holder instanceof BoutiqueAreaViewHolder) {
            BoutiqueAreaViewHolder areaHolder = (BoutiqueAreaViewHolder) holder;
            areaHolder.initData(section);

        } else if (holder instanceof BoutiqueFlipperViewHolder) {
            BoutiqueFlipperViewHolder flipperHolder = (BoutiqueFlipperViewHolder) holder;
            flipperHolder.initData(section);

        } else if (holder instanceof BoutiqueFreeViewHolder) {
            BoutiqueFreeViewHolder freeViewHolder = (BoutiqueFreeViewHolder) holder;
            freeViewHolder.initData(section);

        } else if (holder instanceof BoutiqueOriginalViewHolder) {
            BoutiqueOriginalViewHolder orignalHolder = (BoutiqueOriginalViewHolder) holder;
            // This holder's entry point is loadData, unlike the initData used by the other section
            // kinds.
            orignalHolder.loadData(section);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty page.
        return sections != null ? sections.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The section's own type field decides which holder kind is created for this row; holders
        // are then reused only among rows of the same type.
        return sections.get(position).type;
    }
}
