/*
 * List adapter for AudioItem entries, with a ViewHolder kept in each row's tag. Each bind sets the
 * title, marks it selected when isPop is true, and shows either a loading spinner or a play/pause
 * icon depending on isLoading and isPlay. Flags changed on the items appear only after the rows
 * are bound again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

/**
 * 书籍相关页的语音片段列表：加载中显示进度，播放中显示暂停图标
 */
public class VoiceListAdapter extends BaseAdapter {

    private Context context;

    private List<AudioItem> voices;

    public VoiceListAdapter(Context context, List<AudioItem> voices) {
        this.context = context;
        this.voices = voices;
    }

    @Override
    public int getCount() {
        return voices.size();
    }

    @Override
    public Object getItem(int position) {
        return voices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent, so the root's layout_ attributes are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_voice_informal, null);
            holder.playImage = (ImageView) convertView.findViewById(R.id.iv_voice_play);
            holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_voice_loading);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_voice_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AudioItem voice = voices.get(position);
        holder.titleText.setText(voice.AudioTitle);
        holder.titleText.setSelected(voice.isPop);
        // The spinner and the icon are mutually exclusive: while isLoading is true, the icon is
        // hidden whatever isPlay says.
        holder.loadingBar.setVisibility(voice.isLoading ? View.VISIBLE : View.GONE);
        holder.playImage.setVisibility(voice.isLoading ? View.GONE : View.VISIBLE);
        // isPlay true shows pause and false shows play; the icon is set on every bind because rows
        // are reused.
        holder.playImage.setImageResource(voice.isPlay ? R.drawable.pause : R.drawable.play);
        return convertView;
    }

    class ViewHolder {
        ImageView playImage;
        ProgressBar loadingBar;
        TextView titleText;
    }
}
