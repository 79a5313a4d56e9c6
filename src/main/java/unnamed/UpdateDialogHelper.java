/*
 * Checks a server for a newer app version, shows update and error dialogs, downloads the package
 * with a progress popup and opens the system installer. One shared instance keeps context, anchor
 * view, version data and download state across these steps, so checkUpdate or attachView must set
 * the context and anchor before any dialog or popup appears. The version lookup and the download
 * run on background threads and report back through Handlers, which update the UI on the Looper of
 * the thread that created them. Declining or cancelling a forced update exits the app.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evrotia.bookv4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateDialogHelper {
    private static UpdateDialogHelper instance;
    
    private Context context;
    private int bookId;
    private String channel;
    private int sourceId;
    private String versionName = "";
    private int versionCode;

    private CommonDialog loadingDialog;
    private CommonDialog errorDialog;
    private CommonDialog updateDialog;
    
    /**
     * Version used in the package file name; 0 means it is taken from the fetched version info
     * when the download starts.
     */
    int targetVersion=0;
    /**
     * When true, declining the update or cancelling its download exits the app.
     */
    boolean cancelable=false;//是否强制更新

    private PopupWindow progressPopup;
    private ProgressBar progressBar;
    private TextView progressText;
    
    private VersionInfo versionInfo;
    
    private String downloadUrl = "";
    private String updateLog = "";

    /**
     * Set by the cancel button on the UI thread and read by the download loop after each chunk.
     */
    private boolean cancelled;
    private Thread downloadThread;
    /**
     * These paths and progress texts are filled in by the download thread and read by uiHandler
     * when the matching message arrives.
     */
    private String updateDir = "";
    private String apkPath = "";
    private String tmpPath = "";
    private String totalSize;
    private String downloadedSize;
    private int progressPercent;
    private View anchorView;

    public static UpdateDialogHelper getInstance()
    {
        if (instance==null)
            instance = new UpdateDialogHelper();
        // Cleared on every call so a download cancelled earlier does not stop a new one at once.
        instance.cancelled = false;
        return instance;
    }

    /**
     * 检测新版本
     * @param bookId 书籍ID
     * @param channel 渠道代码
     * @param sourceId 渠道ID
     */
    public void checkUpdate(final Context context,final boolean showLoading, int bookId, String channel, int sourceId,View anView) {
    	 // Clears the forced flag and target version left by startUpdate, so this check's download
    	 // names its file from the fetched version.
    	 this.cancelable = false;
    	 this.targetVersion = 0;
        this.context = context;
        this.bookId = bookId;
        this.channel = channel;
        this.sourceId = sourceId;
        this.anchorView = anView;
        // Without a network connection only a toast is shown; no dialog or request follows.
        if (!AppConfig.getInstance().isNetworkAvailable()) {
        	Toast.makeText(context, context.getString(R.string.error_07_str), Toast.LENGTH_SHORT).show();
            return;
        }

        // The installed version is read first because the request sends it and the reply is
        // compared with it.
        loadVersionInfo();

        if(showLoading){
        	// An open loading dialog, or an error dialog still shown from an earlier check, makes
        	// the method return before another request starts.
        	if(loadingDialog!=null){
        		if(loadingDialog.isShowing()){
        			return;
        		}else{
        			if(errorDialog!=null&&errorDialog.isShowing())
                		return;
        		}
        	}else{
        		loadingDialog = new CommonDialog(this.context, R.style.readerDialog, 1,context.getResources().getString(R.string.downapp_03_str));
        	}
        	loadingDialog.show();
        }

        // Created on the calling thread, so results are handled on its Looper; checkUpdate must be
        // called from a thread that has one, normally the main thread.
        final  Handler handler = new Handler() {
            public void handleMessage(Message msg) {
            	
            	// If the loading dialog exists but was closed before the reply came, the result is
            	// dropped and no dialog appears.
            	if(loadingDialog==null||(loadingDialog!=null&&loadingDialog.isShowing())){
            		if (showLoading&&loadingDialog != null) {
            			loadingDialog.dismiss();
            			loadingDialog = null;
            		}
            		 // what is 1 only when the lookup finished without an exception; otherwise the
            		 // Message keeps its default of 0.
            		 if (msg.what == 1)
                     {
                         versionInfo = (VersionInfo) msg.obj;
                         // E.g. installed code 40 and server code 42 keep the download URL and log
                         // and open the update dialog; an equal or lower code shows the no-update
                         // message in a manual check, or only records the check time in a silent
                         // one.
                         if (versionInfo!=null)
                         {
                        	 //判断当前版本是否低于服务器版本
                             if (versionCode<versionInfo.getVersionCode()) {
                             	downloadUrl = versionInfo.getDownloadUrl();
                             	updateLog = versionInfo.getUpdateLog();
                                 showUpdateLogDialog();
                             }
                             else if(showLoading){
                                 showFailure(0);
                             }else{
                            	 recordUpdateTime();
                             }
                         }
                         else {
                             showFailure(0);
                         }
                     }else {
                         // A failed lookup shows an error only when the check was started with the
                         // loading dialog.
                         if (showLoading)
                             showFailure(1);
                     }
            	}else
            		return;
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // Waits one second, then sends a stored setting along with the installed
                    // version to the lookup.
                    Thread.sleep(1000);
                    String versionStatus = AppPaths.getInstance(UpdateDialogHelper.this.context).getString2("rdreadspecialeffects","0");
                    VersionInfo version = VersionInfo.get(UpdateDialogHelper.this.bookId, UpdateDialogHelper.this.channel,UpdateDialogHelper.this.sourceId,versionName, versionCode,versionStatus);
                    msg.what = 1;
                    msg.obj = version;
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Posted whether or not the lookup threw, so the handler always gets a reply.
                handler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * 单独关联当前activity
     */
    public void attachView(Context context,View anchorView){
    	// Lets startUpdate, which sets no context or anchor, show its dialog and popup on the
    	// current screen.
    	this.context = context;
    	this.anchorView = anchorView;
    }

    /**
     * 单独弹出更新提示框
     * @param versionUrl 下载地址
     * @param versionLog 更新日志
     * @param code 目标版本号
     * @param bookId 书籍ID
     * @param force 是否强制更新
     */
    public void startUpdate(String versionUrl,String versionLog,int code,int bookId,boolean force)
    {
    	// Needs context and anchorView already set by attachView or checkUpdate; a nonzero code
    	// fixes the package file name, and force set to true makes declining or cancelling exit
    	// the app.
    	this.downloadUrl=versionUrl;
    	this.updateLog= versionLog;
    	this.cancelable = force;
    	this.targetVersion = code;
    	this.bookId=bookId;
    	showNewVersionDialog();
    }
    
    private void showFailure(int code) {
        // Closes any earlier error dialog so only one is open at a time.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        String message = "";
        // Code 0 comes from no newer version or empty data, 1 from a failed lookup; any other code
        // gives an empty message.
        if (code == 0)
            message = context.getString(R.string.downapp_05_str);
		else if (code == 1)
            message = context.getString(R.string.downapp_06_str);
        errorDialog = new CommonDialog(this.context, R.style.readerDialog, 2,context.getString(R.string.downapp_04_str), message);
        errorDialog.show();
    }

    private void loadVersionInfo() {
        try {
            // On failure the previous values remain, initially an empty name and code 0.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace(System.err);
        }
    }

    /**
     * 更新提示框的按钮回调
     */
    CommonDialog.OnDialogClickListener confirmListener = new CommonDialog.OnDialogClickListener() {
        public void onDialogClick(int buttonId) {
        	// Button 10001 accepts and starts the download; any other button declines, records the
        	// check time and exits the app for a forced update.
        	if (10001==buttonId) {
        		updateDialog.dismiss();
                showProgressDialog();
            }
            else {
            	updateDialog.dismiss();
            	recordUpdateTime();
            	if(cancelable)
            		DataCacheManager.getInstance().exitApp();
            }
        }
    };

    /**
     * 取消下载的回调
     */
    CommonDialog.OnDialogClickListener cancelListener = new CommonDialog.OnDialogClickListener() {
        public void onDialogClick(int buttonId) {
            progressPopup.dismiss();
            cancelled = true;
            if(cancelable)
                DataCacheManager.getInstance().exitApp();
        }
    };
    
    private void showUpdateLogDialog() {
        // Each '§' in the server's update log becomes a line break.
        updateDialog = new CommonDialog(context, R.style.readerDialog, 4, context.getString(R.string.downapp_07_str), updateLog.replace("§", "\n"), context.getString(R.string.downapp_09_str), context.getString(R.string.downapp_10_str), confirmListener);
        updateDialog.show();
    }

    private void showNewVersionDialog() {
        // Same dialog as the update log, with fixed text in place of a server log.
        updateDialog = new CommonDialog(context, R.style.readerDialog, 4, context.getString(R.string.downapp_07_str), context.getString(R.string.new_version_tip), context.getString(R.string.downapp_09_str), context.getString(R.string.dialog_title), confirmListener);
        updateDialog.show();
    }
    
    private void showProgressDialog(){
    	View loginView = LayoutInflater.from(context).inflate(R.layout.view_down_app_progress, null);
    	progressPopup = new PopupWindow(loginView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		progressPopup.setContentView(loginView);
		progressPopup.setFocusable(true);
		progressPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		progressPopup.setOutsideTouchable(false);
        
        progressBar = (ProgressBar)loginView.findViewById(R.id.update_progress);
        progressText = (TextView) loginView.findViewById(R.id.update_progress_text);
        TextView tv_dialog_load_title = (TextView) loginView.findViewById(R.id.tv_dialog_load_title);
        tv_dialog_load_title.setText(context.getString(R.string.downapp_11_str));
        ((Button)loginView.findViewById(R.id.bt_dialog_down_cancle)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelling only sets the flag; the download thread stops after its current chunk
				// and leaves the .tmp file, which the next attempt overwrites.
				progressPopup.dismiss();
				cancelled = true;
				if(cancelable)
					DataCacheManager.getInstance().exitApp();
			}
		});
        
        // The download begins as soon as the popup is shown.
        startDownload();
    }

    private void startDownload() {
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    private Runnable downloadTask = new Runnable() {
        public void run() {
            try {
                // A value of 0 comes from checkUpdate, whose fetched version then names the file.
                if(targetVersion==0)
                	targetVersion = versionInfo.getVersionCode();
                // E.g. bookId 12 and version 42 give BookAPP_12v42.apk, downloaded first as
                // BookAPP_12v42.tmp.
                String _apkName = "BookAPP_" + bookId + "v" + targetVersion + ".apk";
                String _tmpName = "BookAPP_" + bookId + "v" + targetVersion + ".tmp";

                updateDir = AppPaths.freeBookDir + "Update/";
                File f = new File(updateDir);
                if (!f.exists())
                    f.mkdirs();
                apkPath = updateDir + _apkName;
                tmpPath = updateDir + _tmpName;

                if (apkPath == null || apkPath == "") {
                    uiHandler.sendEmptyMessage(0);
                    return;
                }

                File apkFile = new File(apkPath);
                // A package already downloaded for this version is installed without downloading
                // again, through message 3.
                if (!apkFile.exists()) {
                    File tmpFile = new File(tmpPath);
                    FileOutputStream fos = new FileOutputStream(tmpFile);

                    URL url = new URL(downloadUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.connect();
                    int curLen = 0;
                    int totalLen = con.getContentLength();
                    byte[] buf = new byte[1024];
                    InputStream is = con.getInputStream();

                    DecimalFormat df = new DecimalFormat("0.00");
                    // E.g. 5,242,880 bytes show as 5.00MB; after 2,621,440 bytes the text reads
                    // 2.50MB/5.00MB at 50 percent.
                    totalSize = df.format((float) totalLen / 1024.0f / 1024.0f) + "MB";
                    int len;
                    do {
                        len = is.read(buf);
                        curLen += len;
                        String num = df.format((float) curLen / 1024.0f / 1024.0f);
                        downloadedSize = num + "MB";
                        progressPercent = (int) ((float) curLen / (float) totalLen * 100);
                        // A progress message is posted after every read of up to 1024 bytes.
                        uiHandler.sendEmptyMessage(1);
                        // A read of 0 or less ends the loop; the install message is posted only if
                        // the .tmp file is renamed to .apk.
                        if (len <= 0) {
                            // 下载完成,将临时文件改名为安装包
                            if (tmpFile.renameTo(apkFile))
                                uiHandler.sendEmptyMessage(2);
                            break;
                        }
                        fos.write(buf, 0, len);
                    } while (!cancelled);
                    fos.close();
                    is.close();
                }
                else
                    uiHandler.sendEmptyMessage(3);
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private void installApk() {
        // Returns silently when the package file is missing.
        File file = new File(apkPath);
        if (!file.exists()) {           
            return;
        }
        
        Intent mYesIntent = new Intent(Intent.ACTION_VIEW);
        mYesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 由于没有在Activity环境下启动Activity,需要设置FLAG_ACTIVITY_NEW_TASK
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3  共享的文件,即apk包的file类
        	String str=context.getPackageName();
            Uri contentUri = FileProvider.getUriForFile(context, str+".fileprovider", file);
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            mYesIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 设置intent的数据类型和数据
            mYesIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
        	mYesIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(mYesIntent);
    }

    private void recordUpdateTime() {
        // Stores the current time as text in the yyyy-MM-dd HH:mm:ss pattern under the key
        // UpdateManager.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        AppPaths.getInstance(context).putString("UpdateManager", sdf.format(new Date()));
    }

    /**
     * Built with the instance, so it handles messages on the Looper of the thread that first
     * called getInstance; 1 updates progress, while 2 and 3 close the popup and install.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                	progressPopup.dismiss();
                    Toast.makeText(context, context.getString(R.string.downapp_02_str), Toast.LENGTH_SHORT).show();
                case 3:
                	progressPopup.dismiss();
                    installApk();
                    break;
                case 1:
                    // These values were written by the download thread just before it posted this
                    // message.
                    progressBar.setProgress(progressPercent);
                    progressText.setText(downloadedSize + "/" + totalSize);
                    break;
                case 2:
                	progressPopup.dismiss();
                    installApk();
                    break;
            }
        }
    };

}
