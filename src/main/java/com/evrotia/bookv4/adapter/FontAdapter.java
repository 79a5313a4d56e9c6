/*
 * Lists font choices and lets the user download or switch fonts, keeping each FontItem's state in
 * its type and hasOccur fields. Type 0 can be downloaded, type 1 is ready to use, and type 2 is
 * the current font with hasOccur set. A tap on a row's use text either starts downloadFont or
 * calls selectFont; both rewrite those fields and refresh rows, so bindItem shows the new label.
 * Download failures reach the UI through a Handler owned by the adapter, whose messages are
 * handled in handleMessage.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;

import java.util.List;

import unnamed.AppPaths;
import unnamed.Analytics;
import unnamed.DownloadClient;
import unnamed.DownloadSubscriber;
import unnamed.FontItem;
import unnamed.LogUtil;

public class FontAdapter extends RecyclerView.Adapter implements Handler.Callback {
    private Context context;

    private List<FontItem> fonts;

    //  存放下载文件的文件夹名
    private String downloadDir;
    /**
     * Built in the constructor with this adapter as its callback, so sendEmptyMessage(22) in
     * downloadFont ends up in handleMessage.
     */
    private Handler handler;

    public FontAdapter(Context context, Handler handler, List<FontItem> fonts) {
        this.context = context;
        this.handler = new Handler(this);
        this.fonts = fonts;
        // Downloaded font files are saved in a "download" folder under the app's base path.
        downloadDir = AppPaths.basePath + "download";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FontViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public FontViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_use_font, parent, false);
        return new FontViewHolder(view);
    }

    public void bindItem(FontViewHolder holder, int position) {
        // Row 0 is the system font and is shown as text; rows 1 to 3 show preview drawables
        // instead of text.
        if (position == 0) {
            holder.fontText.setText("系统文字");
            holder.fontText.setBackgroundDrawable(null);
        } else {
            holder.fontText.setText("");
            if (position == 1) {
                holder.fontText.setBackgroundResource(R.drawable.icon_font1);
            } else if (position == 2) {
                holder.fontText.setBackgroundResource(R.drawable.icon_font2);
            } else if (position == 3) {
                holder.fontText.setBackgroundResource(R.drawable.icon_font3);
            }
        }

        FontItem font = fonts.get(position);
        // hasOccur takes precedence over type: the in-use row is marked selected whatever its
        // type. Otherwise type 0 reads as download and type 1 as use.
        if (font.hasOccur) {
            holder.useText.setSelected(true);
            holder.useText.setText("正在使用");
        } else {
            if (font.type == 0) {
                holder.useText.setText("下载");
            } else if (font.type == 1) {
                holder.useText.setText("使用");
            }
            holder.useText.setSelected(false);
        }
    }

    public void setFonts(List<FontItem> fonts) {
        this.fonts = fonts;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (fonts != null) {
            return fonts.size();
        }
        return 0;
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 22:
                Toast.makeText(context, R.string.apk_download_error, Toast.LENGTH_SHORT).show();
                break;
            case 24:
                if (msg.obj != null) {
                    Object[] vals = (Object[]) msg.obj;
                    // Both the position and the url are needed; an array shorter than two is
                    // ignored.
                    if (vals.length <= 1) {
                        break;
                    }
                    Integer position = (Integer) vals[0];
                    fonts.get(position).type = 1;
                    fonts.get(position).DownUrl = (String) vals[1];
                    notifyItemChanged(position);
                }
                break;
        }
        return false;
    }

    // 选择字体
    private void selectFont(int position) {
        Analytics.onEvent(context, "font_select", "system" + position);
        // The tapped font becomes type 2 and in use, and any other type 2 font drops back to type
        // 1 with hasOccur cleared. For example, types [1, 2, 0, 1] with position 3 end as [1, 1,
        // 0, 2].
        for (int i = 0; i < fonts.size(); i++) {
            FontItem font = fonts.get(i);
            if (i == position) {
                font.type = 2;
                font.hasOccur = true;
            } else {
                if (font.type == 2) {
                    font.type = 1;
                    font.hasOccur = false;
                }
            }
        }
        // Refreshes every row, since at least two rows change their labels.
        notifyDataSetChanged();
    }

    // 获取选中的position
    public int getSelectedIndex() {
        for (int i = 0; i < fonts.size(); i++) {
            if (fonts.get(i).hasOccur) {
                return i;
            }
        }
        // Falls back to 0, the system font row, when no font is marked in use.
        return 0;
    }

    // 获取选中的title
    public String getSelectedTitle() {
        for (int i = 0; i < fonts.size(); i++) {
            FontItem font = fonts.get(i);
            if (font.hasOccur) {
                return font.Title;
            }
        }
        // Null when no font is marked in use.
        return null;
    }

    public String getDownUrl(int position) {
        // Row 0 is the system font and has no download url.
        if (position == 0) return null;
        else {
            return fonts.get(position).DownUrl;
        }
    }

    // 下载字体
    private void downloadFont(final View v, final int position, final ProgressBar progressBar, FontItem fontItem) {
        String downUrl = fontItem.DownUrl;
        final String size = fontItem.Size;
        // The bar runs from 0 to 10000 and receives the subscriber's progress value truncated to
        // int.
        progressBar.setMax(10000);
        progressBar.setVisibility(View.VISIBLE);
        // The file name is the text after the last slash, so "fonts/abc.ttf" gives "abc.ttf". With
        // no slash, lastIndexOf returns -1 and the whole url is used.
        String apkName = downUrl.substring(downUrl.lastIndexOf("/") + 1, downUrl.length());
        DownloadClient.download(downUrl)
                .subscribe(new DownloadSubscriber(apkName, downloadDir) {
                    @Override
                    public void onFailure(String errorInfo) {
                        LogUtil.log(errorInfo);
                        // On failure the bar hides, the button becomes tappable again, and message
                        // 22 is posted for the toast.
                        progressBar.setVisibility(View.GONE);
                        v.setEnabled(true);
                        handler.sendEmptyMessage(22);
                    }

                    @Override
                    public void onProgress(long readLength, long countLength,
                                                    float progress, boolean completed, String fileName) {
                        progressBar.setProgress((int) progress);
                        // On completion the font turns usable and DownUrl is replaced by the local
                        // file name the subscriber reports, so getDownUrl then returns that name
                        // instead of the remote url.
                        if (completed) {
                            progressBar.setVisibility(View.GONE);
                            fonts.get(position).type = 1;
                            fonts.get(position).DownUrl = fileName;
                            notifyItemChanged(position);
                        }
                    }

                    @Override
                    public String getTag() {
                        return "download";
                    }
                });
        // Disabled right after subscribing, so further taps on this button start nothing while the
        // download runs.
        v.setEnabled(false);
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        TextView fontText;
        TextView useText;
        ProgressBar progressBar;


        public FontViewHolder(View itemView) {
            super(itemView);
            fontText = itemView.findViewById(R.id.font_tv);
            useText = itemView.findViewById(R.id.use_tv);
            progressBar = itemView.findViewById(R.id.download_progress);

            useText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row 0 can only be selected, never downloaded. Other rows download when they
                    // are type 0 and have a url, or are selected when they are type 1. A type 2
                    // row, already in use, does nothing.
                    int position = getAdapterPosition();
                    FontItem font = fonts.get(position);
                    if (position == 0) {
                        if (font.type == 1) {
                            selectFont(position);
                        }
                    } else {
                        if (font.type == 0) {
                            if (font.DownUrl != null) {
                                downloadFont(view, position, progressBar, font);
                            }
                        } else if (font.type == 1) {
                            selectFont(position);
                        }
                    }
                }
            });
        }
    }


}
