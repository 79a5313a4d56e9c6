/*
 * ListView adapter that shows each AudioInfo with its name, its saved play position as minutes and
 * seconds, and a play button. The button hands the item to OnMusicClickListener. The constructor
 * and setData swap a null list for an empty one, so getCount and getView never see null. Rows are
 * recycled through a ViewHolder stored in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 听过的书：每本书最近收听的一集和听到的位置，点播放键继续收听
 */
public class MusicListAdapter extends BaseAdapter {

    public interface OnMusicClickListener {
        void onMusicClick(AudioInfo music);
    }

    private Context context;
    private List<AudioInfo> musics;
    private OnMusicClickListener listener;

    public MusicListAdapter(Context context, List<AudioInfo> musics, OnMusicClickListener listener) {
        this.context = context;
        this.musics = musics != null ? musics : new ArrayList<AudioInfo>();
        this.listener = listener;
    }

    public void setData(List<AudioInfo> musics) {
        this.musics = musics != null ? musics : new ArrayList<AudioInfo>();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listen_ever, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_music_name);
            holder.positionView = (TextView) convertView.findViewById(R.id.tv_music_position);
            holder.playButton = (ImageButton) convertView.findViewById(R.id.bt_music_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AudioInfo music = musics.get(position);
        holder.nameView.setText(music.getMp3Name());
        // getCurrentPosition is in milliseconds; dividing by 1000 gives whole seconds, e.g. 125500
        // ms becomes 125 before formatting.
        holder.positionView.setText(context.getString(R.string.listen_ever_position,
                PriceFormatUtil.formatMinutesSeconds(music.getCurrentPosition() / 1000)));
        // A new listener is set on every bind, so a recycled button acts on this row's item and
        // not the one it showed before.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener from the constructor must be non-null for taps to work.
                listener.onMusicClick(music);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView positionView;
        ImageButton playButton;
    }
}
