/*
 * Feeds a list widget with one row per AudioItem, showing a book name, an audio title, an avatar
 * and a play area. The list lives in items and is swapped by updateItems, which triggers a redraw.
 * getView reuses rows by caching their child views in a ViewHolder2 stored as the row's tag. One
 * Animation, loaded once in the constructor, is shared by every row whose play area is shown but
 * not playing.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends BaseAdapter {

    private static final String TAG = "alr";

    private Context context;

    private List<AudioItem> items;

    private LayoutInflater inflater = null;

    private Animation animation;

    public AudioListAdapter(Context ctx, List<AudioItem> itms) {
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        // The list passed in is kept as given, not copied, so later changes the caller makes to it
        // appear in the adapter on the next redraw.
        this.items = itms;
        animation = AnimationUtils.loadAnimation(ctx, R.anim.voice_right_out);
    }

    public void updateItems(List<AudioItem> list) {
        // Copies the entries into a fresh ArrayList so the adapter stops sharing the caller's
        // list. A null list makes addAll throw NullPointerException.
        items = new ArrayList<AudioItem>();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list returns null instead of throwing. A non-empty list still throws for an
        // out-of-range position.
        if (!items.isEmpty()) return items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug(TAG, "position:" + position);
        ViewHolder2 viewHolder = null;
        AudioItem info = items.get(position);
        // With no recycled row, the layout is inflated and its child views are looked up once and
        // cached in the tag. Recycled rows skip the lookups and reuse the cached holder.
        if (convertView == null) {
            viewHolder = new ViewHolder2();
            convertView = inflater.inflate(R.layout.item_usercard_list, null);
            viewHolder.bookNameView = (TextView) convertView.findViewById(R.id.bookname);
            viewHolder.pauseIcon = (ImageView) convertView.findViewById(R.id.iv_item_informal_pause);
            viewHolder.audioTitleView = (TextView) convertView.findViewById(R.id.menu_name);
            viewHolder.loadingLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_informal_loading);
            viewHolder.playLayout = (RelativeLayout) convertView.findViewById(R.id.rl_voice_item_play);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.Webface);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder2) convertView.getTag();
        }

        // Null and empty Webface both fall back to the default drawable. Setting it explicitly
        // also replaces the avatar a recycled row showed for its previous item.
        if (info.Webface != null && !"".equals(info.Webface)) {
            Glide.with(context).load(info.Webface)
                    .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed))
                    .into(viewHolder.avatar);
        } else {
            viewHolder.avatar.setImageResource(R.drawable.comment_user_default);
        }
        if (info.isPop) {
            viewHolder.playLayout.setVisibility(View.VISIBLE);
            if (info.isLoading) {
                viewHolder.loadingLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.loadingLayout.setVisibility(View.GONE);
            }
            // While playing, the shared animation is cleared and the pause icon shown. Otherwise
            // the animation is started on the play area and the icon hidden. Both states are set
            // only while isPop shows the play area.
            if (info.isPlay) {
                viewHolder.playLayout.clearAnimation();
                viewHolder.pauseIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playLayout.startAnimation(animation);
                viewHolder.pauseIcon.setVisibility(View.GONE);
            }
        } else {
            viewHolder.playLayout.setVisibility(View.GONE);
        }
        viewHolder.bookNameView.setText(info.BookName);
        viewHolder.audioTitleView.setText(info.AudioTitle);
        return convertView;
    }

    class ViewHolder2 {
        ImageView avatar;
        TextView bookNameView;
        TextView audioTitleView;
        RelativeLayout playLayout;
        RelativeLayout loadingLayout;
        ImageView pauseIcon;
    }

}
