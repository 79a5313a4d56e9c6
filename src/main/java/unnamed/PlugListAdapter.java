/*
 * Backs a list of plugin rows, where each FontItem becomes a row whose icon, label and click
 * behaviour depend on whether the matching plugin package was reported as installed. The
 * constructor and setPlugins turn installed package names into flags, which are also written to
 * preferences, and getView reads those flags to pick an open or install mode through bindAction.
 * An install tap goes through showInstallDialog to a CommonDialog, whose callback onDialogClick
 * starts a DownloadTask. The task reports back through the Handler to handleMessage, which renames
 * the downloaded file to .apk and hands it to the system package installer.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evrotia.bookv4.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlugListAdapter extends BaseAdapter implements Handler.Callback, CommonDialog.OnDialogDownloadListener {
    private LayoutInflater inflater;
    private ArrayList<FontItem> items;

    private Context context;
    /**
     * Created with this adapter as its callback, so DownloadTask results arrive in handleMessage
     * on the Looper of the thread that built the adapter.
     */
    private Handler handler;

    // 如果 hasNativeReader 则表示原生插件已安装
    private boolean hasNativeReader, hasTranscodingPlugin, hasVoicePlugin, hasThemePlugin, hasFontPlugin;
    /**
     * Row icons indexed by item Id minus one: Id 1 uses index 0 (reader), Id 2 index 1
     * (transcoding), Id 3 index 2 (voice), and so on across the six entries built in
     * loadDrawables.
     */
    private List<Drawable> drawables;
    /**
     * Only the latest install dialog is kept, so showInstallDialog can cancel the previous one
     * before opening another.
     */
    private CommonDialog dialog;

    /**
     * The plugin flags must be set before the list asks for any row, so updatePlugins runs here,
     * after context is assigned because it writes preferences through it.
     */
    public PlugListAdapter(Context context, ArrayList<FontItem> items, List<PluginPackageInfo> list) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = new Handler(this);

        updatePlugins(list);
        loadDrawables();
    }

    /**
     * A null or empty list changes nothing, neither flags nor preferences. Otherwise each package
     * name that matches one of five known names sets its flag. The loop only ever sets flags to
     * true, so a flag set by an earlier call stays true.
     */
    private void updatePlugins(List<PluginPackageInfo> list) {
        if (list != null && list.size() > 0) {
            for (PluginPackageInfo installedPlug : list) {
                if ("com.evrotia.nativereaderplugin".equals(installedPlug.getPakageName())) {
                    hasNativeReader = true;
                } else if ("com.evrotia.fontplugin".equals(installedPlug.getPakageName())) {
                    hasFontPlugin = true;
                } else if ("com.evrotia.themeplugin".equals(installedPlug.getPakageName())) {
                    hasThemePlugin = true;
                } else if ("com.evrotia.voicebookplugin".equals(installedPlug.getPakageName())) {
                    hasVoicePlugin = true;
                } else if ("com.evrotia.transcodingplugin".equals(installedPlug.getPakageName())) {
                    hasTranscodingPlugin = true;
                }
            }

            // Each flag is written to the bookrack preferences under its own key, so after any
            // non-empty update all five stored values match the current flags.
            if (hasNativeReader) {
                PrefUtil.putBoolean(context, "bookrack", "native_plug", true);
            } else {
                PrefUtil.putBoolean(context, "bookrack", "native_plug", false);
            }

            if (hasFontPlugin) {
                PrefUtil.putBoolean(context, "bookrack", "font_plug", true);
            } else {
                PrefUtil.putBoolean(context, "bookrack", "font_plug", false);
            }

            if (hasThemePlugin) {
                PrefUtil.putBoolean(context, "bookrack", "theme_plug", true);
            } else {
                PrefUtil.putBoolean(context, "bookrack", "theme_plug", false);
            }

            if (hasVoicePlugin) {
                PrefUtil.putBoolean(context, "bookrack", "voicebook_plug", true);
            } else {
                PrefUtil.putBoolean(context, "bookrack", "voicebook_plug", false);
            }

            if (hasTranscodingPlugin) {
                PrefUtil.putBoolean(context, "bookrack", "transcoding_plug", true);
            } else {
                PrefUtil.putBoolean(context, "bookrack", "transcoding_plug", false);
            }
        }
    }

    /**
     * notifyDataSetChanged makes the list rebind its visible rows, so getView reads the flags just
     * updated.
     */
    public void setPlugins(List<PluginPackageInfo> list) {
        updatePlugins(list);
        notifyDataSetChanged();
    }

    /**
     * Bounds are set to each drawable's minimum size because setCompoundDrawables draws with the
     * bounds already on the drawable, unlike the WithIntrinsicBounds variant. The order of the
     * adds fixes the index getView uses.
     */
    private void loadDrawables() {
        drawables = new ArrayList<>();

        Drawable readerPlug = context.getResources().getDrawable(R.drawable.read_plug);
        readerPlug.setBounds(0, 0, readerPlug.getMinimumWidth(), readerPlug.getMinimumHeight());
        drawables.add(readerPlug);

        Drawable transcodingPlug = context.getResources().getDrawable(R.drawable.transcoding_plug);
        transcodingPlug.setBounds(0, 0, transcodingPlug.getMinimumWidth(), transcodingPlug.getMinimumHeight());
        drawables.add(transcodingPlug);

        Drawable voicePlug = context.getResources().getDrawable(R.drawable.voice_plug);
        voicePlug.setBounds(0, 0, voicePlug.getMinimumWidth(), voicePlug.getMinimumHeight());
        drawables.add(voicePlug);

        Drawable themePlug = context.getResources().getDrawable(R.drawable.theme_plug);
        themePlug.setBounds(0, 0, themePlug.getMinimumWidth(), themePlug.getMinimumHeight());
        drawables.add(themePlug);

        Drawable fontPlug = context.getResources().getDrawable(R.drawable.font_plug);
        fontPlug.setBounds(0, 0, fontPlug.getMinimumWidth(), fontPlug.getMinimumHeight());
        drawables.add(fontPlug);

        Drawable listenPlug = context.getResources().getDrawable(R.drawable.listen_plug);
        listenPlug.setBounds(0, 0, listenPlug.getMinimumWidth(), listenPlug.getMinimumHeight());
        drawables.add(listenPlug);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a row or rebinds a recycled one. Every visual property is set on each call because a
     * recycled row still carries the state of whatever item it showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlugViewHolder holder = null;
        // A new view is inflated and its holder attached as the tag only when there is nothing to
        // recycle. Otherwise the cached holder spares the findViewById lookups.
        if (convertView == null) {
            holder = new PlugViewHolder();
            convertView = inflater.inflate(R.layout.plug_item, null);
            holder.action = (TextView) convertView.findViewById(R.id.plug_action);
            holder.name = (TextView) convertView.findViewById(R.id.plug_name);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
            holder.infoIcon = (ImageView) convertView.findViewById(butterknife.R.id.info);
            holder.actionLayout = (RelativeLayout) convertView.findViewById(R.id.action_layout);
            holder.rightButton = (ImageView) convertView.findViewById(R.id.right_btn);
            convertView.setTag(holder);
        } else {
            holder = (PlugViewHolder) convertView.getTag();
        }

        final FontItem item = items.get(position);
        holder.name.setText(item.Title);

        // Stays 0 for the last row, which sends that row to the default branch of the switch
        // below.
        int websiteId = 0;
        // The last item always shows the generic other-plugin icon, and its Id is never parsed.
        if (position == items.size() - 1) {
            Drawable otherPlug = context.getResources().getDrawable(R.drawable.else_plug);
            otherPlug.setBounds(0, 0, otherPlug.getMinimumWidth(), otherPlug.getMinimumHeight());
            holder.name.setCompoundDrawables(otherPlug, null, null, null);
        } else {
            // The Id string is parsed as an integer. For example, Id "3" gives websiteId 3 and
            // icon drawables.get(2), the voice icon.
            websiteId = Integer.valueOf(item.Id);
            holder.name.setCompoundDrawables(drawables.get(websiteId - 1), null, null, null);
        }

        // Reset to visible because the default branch may have hidden it on a recycled row.
        holder.infoIcon.setVisibility(View.VISIBLE);
        // Only ids 1 to 3 get install or open handling. Every other id, and the last row, get the
        // expect label with the progress bar, info icon and arrow hidden.
        switch (websiteId) {
            case 1:
                if (hasNativeReader) {
                    String open = context.getResources().getString(R.string.import_novel);
                    holder.progress.setVisibility(View.GONE);
                    bindAction(true, websiteId, holder, null, open);
                } else {
                    // For a missing plugin, the row's progress bar is shown and passed along so a
                    // later download can update it.
                    holder.progress.setVisibility(View.VISIBLE);
                    bindAction(false, websiteId, holder, holder.progress, "");
                }
                break;
            case 2:
                if (hasTranscodingPlugin) {
                    String search = context.getResources().getString(R.string.search_now);
                    holder.progress.setVisibility(View.GONE);
                    bindAction(true, websiteId, holder, null, search);
                } else {
                    holder.progress.setVisibility(View.VISIBLE);
                    bindAction(false, websiteId, holder, holder.progress, "");
                }
                break;
            case 3:
                if (hasVoicePlugin) {
                    String open = context.getResources().getString(R.string.belle_voice);
                    holder.progress.setVisibility(View.GONE);
                    bindAction(true, websiteId, holder, null, open);
                } else {
                    holder.progress.setVisibility(View.VISIBLE);
                    bindAction(false, websiteId, holder, holder.progress, "");
                }
                break;
            default:
                holder.progress.setVisibility(View.GONE);
                holder.infoIcon.setVisibility(View.GONE);
                holder.action.setText(context.getResources().getString(R.string.expect));
                holder.action.setTextColor(context.getResources().getColor(R.color._fffff2));
                holder.rightButton.setVisibility(View.INVISIBLE);
                break;
        }

        return convertView;
    }

    /**
     * hasPlug picks the mode. An installed row gets a plain background, the given label and the
     * arrow; a tap on it opens the plugin by type, and its info icon opens the dialog without a
     * progress bar. A missing row gets the install label, and both taps open the dialog with the
     * progress bar attached. Listeners are replaced in both modes, so a recycled row never keeps
     * the previous item's actions.
     */
    private void bindAction(boolean hasPlug, final int type, PlugViewHolder holder, final ProgressBar progress, String action) {
        if (hasPlug) {
            // Resource 0 removes the install-button background that a recycled row may still
            // carry.
            holder.actionLayout.setBackgroundResource(0);
            holder.action.setText(action);
            holder.action.setTextColor(context.getResources().getColor(R.color._808080));
            holder.rightButton.setVisibility(View.VISIBLE);

            holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (type) {
                        case 1:
                            openNativeReader();
                            break;
                        case 2:
                            doNothing();
                            break;
                        case 3:
                            openVoiceBook();
                            break;
                        default:
                            break;
                    }
                }
            });

            holder.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null progress makes showInstallDialog show the confirm label, and
                    // onDialogClick then skips any download.
                    showInstallDialog(type, null);
                }
            });
        } else {
            holder.actionLayout.setBackgroundResource(R.drawable.plugin_item_tv_bg);
            holder.action.setText(context.getResources().getString(R.string.plug_install));
            holder.action.setTextColor(context.getResources().getColor(R.color.color_title_bar));
            holder.rightButton.setVisibility(View.INVISIBLE);

            // The progress bar captured here travels through the dialog back into onDialogClick,
            // which makes it visible and hands it to the download task.
            holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInstallDialog(type, progress);
                }
            });

            holder.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInstallDialog(type, progress);
                }
            });
        }
    }

    private void doNothing() {
    }

    /**
     * Starts the reader by its custom action, with the stored ggid as an extra. Because it uses
     * startActivityForResult with request code 3, the result comes back to the hosting Activity,
     * which means context must be an Activity for these casts.
     */
    private void openNativeReader() {
        Intent intent = new Intent("com.evrotia.nativereaderplugin.BookREActivity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("ggid", PrefUtil.getString(context, "ggid"));
        intent.setAction("com.evrotia.nativereaderplugin.BookREActivity");
        ((Activity) context).startActivityForResult(intent, 3);
        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
    }

    /**
     * Resolved by action alone. If no installed activity handles this action, startActivity throws
     * ActivityNotFoundException.
     */
    private void openVoiceBook() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction("com.evrotia.voicebook.main");
        ((Activity) context).startActivity(intent);
    }

    /**
     * Cancels any open dialog first, so at most one is tracked at a time. type picks the title and
     * message, and an unknown type leaves both empty. The adapter itself is passed as the
     * listener, together with type and progress, so the dialog's result comes back to
     * onDialogClick.
     */
    private void showInstallDialog(final int type, final ProgressBar progress) {
        if (dialog != null) {
            dialog.cancel();
        }

        String msg = "";
        String title = "";
        switch (type) {
            case 1:
                msg = context.getResources().getString(R.string.native_read_content);
                title = context.getResources().getString(R.string.native_read);
                break;
            case 2:
                msg = context.getResources().getString(R.string.transform_content);
                title = context.getResources().getString(R.string.transform_read);
                break;
            case 3:
                msg = context.getResources().getString(R.string.voice_content);
                title = context.getResources().getString(R.string.voice_read);
                break;
            default:
                break;
        }

        // Within this adapter, a null progress comes only from the info icon of an installed row,
        // so that dialog gets a plain confirm button rather than a download-and-install one.
        String positive = progress == null ? context.getResources().getString(R.string.confirm_str) : context.getResources().getString(R.string.down_install);

        dialog = new CommonDialog(context, R.style.readerDialog, 10, R.drawable.read_plug_title, title, msg, positive, this, type, progress);
        dialog.show();
    }

    @SuppressLint("NewApi")
    @Override
    public void onDialogClick(int mPositiveId, int mNegativeId, ProgressBar progress) {
        // A download starts only when the positive id equals 10001 and a progress bar came with
        // the dialog. The second argument is matched against each item's Id string; for example, 2
        // picks the item with Id "2" and takes its url and size. If no item matches, the task gets
        // an empty url and name and size "-1".
        if (mPositiveId == 10001 && progress != null) {
            String url = "";
            String name = "";
            String size = "-1";
            for (FontItem item : items) {
                if (item.Id.equals(mNegativeId + "")) {
                    url = item.DownUrl;
                    if (!StringUtils.isEmpty(url)) {
                        // The temporary name is the URL's last path segment up to ".apk", plus
                        // ".t". For example, a URL ending in /voice.apk gives voice.t, which
                        // handleMessage later turns back into voice.apk.
                        name = url.substring(url.lastIndexOf("/") + 1, url.indexOf(".apk")) + ".t";
                    }
                    size = item.Size;
                    break;
                }
            }
            progress.setVisibility(View.VISIBLE);
            // The arguments go in the order url, name, size. The task reports its outcome through
            // handler, which leads to handleMessage.
            new DownloadTask(handler, mNegativeId, progress).execute(url, name, size);
        }
    }

    /**
     * what 22 shows the download-error toast. what 24, carrying an Object[] with the downloaded
     * file name in its second element, finishes the install. False is returned in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 22:
                Toast.makeText(context, R.string.apk_download_error, Toast.LENGTH_SHORT).show();
                break;
            case 24:
                if (msg.obj != null) {
                    Object[] obj = (Object[]) msg.obj;

                    if (obj.length > 1) {
                        String path = (String) obj[1];
                        Log.e("PlugAdater", "path:" + path);
                        // The download sits in AppPaths.basePath's download folder. For example,
                        // path voice.t gives .../download/voice.t here and .../download/voice.apk
                        // as apkFile, which is the part before ".t" plus ".apk".
                        String filePath = AppPaths.basePath + "download" + File.separator + path;
                        String str = path.substring(0, path.indexOf(".t"));
                        String apkFile = AppPaths.basePath + "download" + File.separator + str + ".apk";
                        File tempFile = new File(apkFile);
                        File file = new File(filePath);
                        // If the temporary file is missing, handling stops here without the
                        // installer being launched.
                        if (!file.exists()) {
                            // 安装插件失败
                            return false;
                        }
                        // The installer is given the .apk name, so the file is renamed before the
                        // intent is built.
                        file.renameTo(tempFile);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        // NEW_TASK lets startActivity run from a context that is not an Activity.
                        // The read-permission grant lets the installer open the content URI built
                        // below.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", tempFile)
                                : Uri.parse("file://" + tempFile.toString()), "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Child views of one row, cached in the row's tag so that each inflated view is looked up only
     * once.
     */
    class PlugViewHolder {
        TextView name;
        TextView action;
        RelativeLayout actionLayout;
        ProgressBar progress;
        ImageView infoIcon;
        ImageView rightButton;
    }
}
