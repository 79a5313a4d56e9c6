/*
 * Binds a page of AudioInfo episodes to a list and marks at most one row, the one whose position
 * equals playingIndex, as current. Each setter replaces the list or the marker state and then
 * calls notifyDataSetChanged, so every visible row is rebound with the new values.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表（一页分集），正在播放的一集显示播放标记
 */
public class ListenListAdapter extends BaseAdapter {

    private Context context;
    private List<AudioInfo> musics;
    /**
     * -1 matches no position, so no row is marked until setIndexPlaying passes a real index.
     */
    private int playingIndex = -1;
    private boolean playing;

    public ListenListAdapter(Context context, List<AudioInfo> musics) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getView never dereference null;
        // setMusics does the same.
        this.musics = musics != null ? musics : new ArrayList<AudioInfo>();
    }

    public void setMusics(List<AudioInfo> musics) {
        this.musics = musics != null ? musics : new ArrayList<AudioInfo>();
        notifyDataSetChanged();
    }

    /** 第index项（本页位置）为当前一集，playing为是否在播放 */
    public void setIndexPlaying(int index, boolean playing) {
        this.playingIndex = index;
        this.playing = playing;
        notifyDataSetChanged();
    }

    /** 本页没有当前一集 */
    public void setAllPlaying(boolean playing) {
        this.playing = playing;
        // playing is still stored, but no row shows it, since no position equals -1.
        playingIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public Object getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the item's XML layout params
            // and leaves adding the row to the list itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listen_list, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_music_name);
            holder.playingView = (ImageView) convertView.findViewById(R.id.iv_music_playing);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AudioInfo music = musics.get(position);
        holder.nameView.setText(music.getMp3Name());
        boolean current = position == playingIndex;
        // Selection, icon visibility and image are all set on every bind, so a recycled row never
        // keeps the marker of another position.
        holder.nameView.setSelected(current);
        holder.playingView.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        // Example: playingIndex 2 with playing true gives row 2 the pause image, and with playing
        // false the play image. Other rows keep the icon invisible, with its space still reserved.
        holder.playingView.setImageResource(current && playing ? R.drawable.pause : R.drawable.play);
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        ImageView playingView;
    }
}
