/*
 * Hosts the reader's main screen: it puts a single book-store fragment in the bookshelf container
 * and sends back presses, push intents and activity results to that fragment, the bookshelf
 * fragment or its own handlers. Shortly after creation it collects the installed version, channel
 * and a book id, asks for version info on a background thread and, through updateHandler on the
 * main thread, shows an update dialog when the reported version code is higher. A found update is
 * kept in static ReaderApplication fields, so later back presses start the update helper instead
 * of the exit dialog. Camera and gallery results are turned into an image at the path stored under
 * "avtarO" and handed to ImageViewZoomActivity.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.widget.FragmentBookStore;
import com.evrotia.bookv4.widget.FragmentBookself;

import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppPaths;
import unnamed.BookInfo;
import unnamed.BookInfoLoader;
import unnamed.CommonDialog;
import unnamed.DataCacheManager;
import unnamed.Logger;
import unnamed.PrefUtil;
import unnamed.StringUtils;
import unnamed.UpdateDialogHelper;
import unnamed.VersionInfo;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private final String TAG = MainActivity.class.getSimpleName();
    protected FragmentBookself fragmentBookself;
    protected FragmentBookStore fragmentBookStore;
    private View mainLayout;
    /**
     * Value of the "index" launch extra, 0 when absent.
     */
    private int startIndex;
    /**
     * Set from the "openright" launch extra, and switched on by a new intent whose "push" extra is
     * "topic" or "topicDetail".
     */
    private boolean openRight;
    private ReaderApplication application;
    private int pendingTab = 0;
    private boolean flagUnused = false;

    private String versionName;
    /**
     * Installed version code, filled in by checkUpdate; it stays 0 if the package lookup fails, so
     * any positive reported code then counts as newer.
     */
    private int versionCode;
    private String channel;
    private int channelId = 0;
    private int bookId;

    /**
     * Built on the main thread together with the activity, so its callback runs there and can show
     * dialogs; its messages come from the worker thread started in checkUpdate.
     */
    private Handler updateHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // A worker that caught an exception still sends its message, but with what left at 0,
            // so only a successful fetch (what 1) gets into this branch.
            if (msg.what == 1) {
                switch (msg.what) {
                    case 1:
                        // update
                        VersionInfo info = (VersionInfo) msg.obj;
                        // Example: installed code 12 and reported code 13 records the update and
                        // shows the dialog; a reported 12 or a null info does nothing.
                        if (info != null && versionCode < info.getVersionCode()) {
                            Logger.debug(TAG, "版本更新");
                            // Stored statically so handleBackPress and later update checks know an
                            // update exists even after this dialog is dismissed.
                            ReaderApplication.hasNewVersion = true;
                            ReaderApplication.newVersionUrl = info.getDownloadUrl();
                            ReaderApplication.newVersionLog = info.getUpdateLog();
                            ReaderApplication.newVersionCode = info.getVersionCode();
                            // The static fields are still set, but no dialog is shown on an
                            // activity that is going away.
                            if (isFinishing()) {
                                break;
                            }
                            CommonDialog.OnDialogClickListener updateVersionDialogListener = new CommonDialog.OnDialogClickListener() {
                                @Override
                                public void onDialogClick(int id) {
                                    // Button id 10001 dismisses the dialog and opens the download
                                    // URL; other ids are ignored here.
                                    if (id == 10001) {
                                        updateDialog.dismiss();
                                        AppConfig.openUrl(ReaderApplication.newVersionUrl);
                                    }
                                }
                            };
                            updateDialog = new CommonDialog(MainActivity.this, R.style.select_dialog,
                                    4, getResources().getString(R.string.new_version_tips),
                                    ReaderApplication.newVersionLog, getResources().getString(R.string.update_v),
                                    getResources().getString(R.string.cancle), updateVersionDialogListener);
                            updateDialog.show();
                            updateDialog.setTextSize(R.id.tv_dialog3_content, 15.0F);
                        }

                        break;
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // extra for a plain Handler.
            return false;
        }
    });
    private CommonDialog updateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before super.onCreate so the flag is already true while the base onCreate runs.
        isMainActivity = true;
        super.onCreate(savedInstanceState);
        saveStatusBarHeight();
        this.setContentView(R.layout.fragment_bookshelf_temp);
        setTitle("no title");
        // Runs after setContentView so main_layout can be found; it also starts the update check.
        initIntentState();
        application = (ReaderApplication) getApplication();

        // On a fresh start the store fragment is created and put in fgm_bookshelf; after
        // recreation the fragment manager has already restored it, so it is looked up instead of
        // adding a second copy.
        if (savedInstanceState == null) {
            fragmentBookStore = new FragmentBookStore();
            getSupportFragmentManager().beginTransaction().replace(R.id.fgm_bookshelf, fragmentBookStore).commit();
        } else {
            fragmentBookStore = (FragmentBookStore) getSupportFragmentManager().findFragmentById(R.id.fgm_bookshelf);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);

    }

    public void onBookshelfShown() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        intent.getIntExtra("onbookshelf", 0);
        String jumptype = intent.getStringExtra("push");
        intent.getIntExtra("currIndex", 0);
        // A null push extra leaves the state as it is, and any value other than the three below is
        // ignored.
        if (jumptype != null) {
            if (jumptype.equals("topic")) {
                openRight = true;
            } else if (jumptype.equals("topicDetail")) {
                openRight = true;
            } else if (jumptype.equals("main")) {
                showMainTab();
            }
        }

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.e("MainActivity", "openright:" + openRight);
    }

    public void showMainTab() {

    }

    public boolean isTabEnabled() {

        return true;
    }

    /**
     * 保存状态栏高度
     */
    private void saveStatusBarHeight() {
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection, turns it
            // into pixels for this device and stores it under "statusBarHeight"; any failure is
            // printed and nothing is stored.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object r = c.newInstance();
            int statusBarHeight = Integer.parseInt(c.getField("status_bar_height").get(r).toString());
            int statusBarHeight1 = getResources().getDimensionPixelSize(statusBarHeight);
            AppPaths.getInstance(this).putInt("statusBarHeight", statusBarHeight1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FragmentBookStore getBookStore() {
        return this.fragmentBookStore;
    }

    /**
     * 切到书城（精品）页
     */
    public void openBookStore() {
        // Selects item 1 of the store fragment, so it needs fragmentBookStore to be set, which
        // onCreate does.
        fragmentBookStore.setChioceItem(1);
    }

    /**
     * 当前显示的是书架页
     */
    public boolean isBookselfShowing() {
        // True only when the store fragment exists and its current tab is 0.
        return fragmentBookStore != null && fragmentBookStore.getCurrentTab() == 0;
    }

    private void initIntentState() {
        mainLayout = findViewById(R.id.main_layout);
        openRight = getIntent().getBooleanExtra("openright", false);
        startIndex = getIntent().getIntExtra("index", 0);
        scheduleUpdateCheck();
    }

    private void scheduleUpdateCheck() {
        // Runs checkUpdate 50 ms later on the main thread through updateHandler's looper; the
        // version lookup and book id reading happen there, and only the VersionInfo fetch moves to
        // a worker thread.
        updateHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                checkUpdate();
            }
        }, 50);
    }

    private void checkUpdate() {

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        AppConfig config = AppConfig.getInstance();
        channel = config.getChannel();
        channelId = config.getChannelId();
        bookId = 0;
        // The version_type string picks the book id: "all_book" gives 10000000, "collection_book"
        // parses the collection id, and anything else uses BookId from the assets book info, or 0
        // when none is found.
        if (getResources().getString(R.string.version_type).equals("all_book")) {
            bookId = 10000000;
        } else if (getResources().getString(R.string.version_type).equals("collection_book")) {
            bookId = Integer.parseInt(new BookInfoLoader().getCollectionBook(this).collection_book_id);
        } else {
            BookInfo book = new BookInfoLoader().readBookInfoFromAssets(this);
            if (book != null)
                bookId = book.BookId;
        }
        // Skipped once an update is known, so a found update is not fetched again while the
        // process lives.
        if (!ReaderApplication.hasNewVersion) {
            new Thread() {
                @Override
                public void run() {

                    // Created before the try so it is sent even when the fetch fails; its what
                    // then stays 0 and the handler ignores it.
                    Message msg = new Message();
                    try {
                        // Waits one second before fetching, so the request goes out about 1.05 s
                        // after startup when the 50 ms post is counted.
                        Thread.sleep(1000);

                        // rdreadspecialeffects defaults to "0" when nothing is stored and is sent
                        // along with the version data.
                        String rdreadspecialeffects = AppPaths.getInstance(MainActivity.this).getString2("rdreadspecialeffects", "0");
                        VersionInfo info = VersionInfo.get(bookId, channel, channelId, versionName, versionCode,
                                rdreadspecialeffects);
                        msg.what = 1;
                        msg.obj = info;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    public void setNewTipVisible(boolean visible) {
        // fragmentBookself is null-checked before each use in this activity.
        if (fragmentBookself != null) {
            fragmentBookself.setiv_new_tip(visible);
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back is diverted to handleBackPress; other keys fall through to the false return.
        case KeyEvent.KEYCODE_BACK:
            handleBackPress();
            break;
        }
        return false;
    }

    private CommonDialog exitDialog;

    /**
     * Shared by the lazily created exit dialog: id 10001 logs two stored flags and exits through
     * DataCacheManager, and any other id just dismisses the dialog.
     */
    private CommonDialog.OnDialogClickListener exitDialogListener = new CommonDialog.OnDialogClickListener() {
        @Override
        public void onDialogClick(int id) {
            if (id == 10001) {
                // 退出
                Log.e("FragmentUsercenter", "flag:" + PrefUtil.getBoolean(MainActivity.this, "check", "listen_flag", false)
                        + ",flag1:" + PrefUtil.getBoolean(MainActivity.this, "check", "download_flag", false));
                DataCacheManager.getInstance().exitApp();
            } else {
                exitDialog.dismiss();
            }
        }
    };

    public FragmentBookself getBookself() {
        return this.fragmentBookself;
    }

    private void handleBackPress() {
        // Back first closes the bookshelf delete view when it is visible and stops there; only
        // otherwise does it reach the update or exit path.
        if (fragmentBookself != null) {
            if (fragmentBookself.getDeleteView() != null && fragmentBookself.getDeleteView().getVisibility() == View.VISIBLE) {
                fragmentBookself.setDeleteGone();
                return;
            }
        }

        // With a known update, back hands the stored URL, log and code to UpdateDialogHelper,
        // attached to mainLayout, instead of asking to exit.
        if (ReaderApplication.hasNewVersion) {
            AppConfig.getInstance().getChannelId();
            UpdateDialogHelper updateDialogHelper = UpdateDialogHelper.getInstance();
            updateDialogHelper.attachView(MainActivity.this, mainLayout);
            updateDialogHelper.startUpdate(ReaderApplication.newVersionUrl, ReaderApplication.newVersionLog,
                    ReaderApplication.newVersionCode, 10000000, true);
        } else {
            // Built once and reused on later back presses; outside touches are turned off each
            // time before it is shown.
            if (exitDialog == null) {
                exitDialog = new CommonDialog(this, R.style.readerDialog, 3,
                        getString(R.string.dialog_title), R.drawable.dialog_exit_icon,
                        getString(R.string.dialog_content), exitDialogListener);
            }
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 3, 10001, 10002, 10201, 1000, 33, 30000 and 32021 are handled here; every
        // other code goes to the store fragment.
        switch (requestCode) {
        case 3: // storage path chosen
            if (data != null) {
                String rootPath = data.getStringExtra("SDPATH");
                // An empty or missing SDPATH keeps the current root.
                if (!StringUtils.isEmpty(rootPath)) {
                    AppPaths.sdcardRoot = rootPath;
                }
            }
            PrefUtil.getBoolean(getApplicationContext(), "bookrack", "refresh_bookrack", true);
            break;
        case 10001: // camera
            // The camera result is expected at the path stored under "avtarO"; on success it is
            // compressed with quality 100 for the default display and opened in
            // ImageViewZoomActivity with request 10201, whose result is only logged.
            String imagePath = AppPaths.getInstance(MainActivity.this)
                    .getString2("avtarO", "");
            Logger.debug(TAG, "GET_USER_CAMERA resultCode：" + resultCode);
            if (resultCode == RESULT_OK && imagePath != null) {
                PhotoUtil
                        .compressImage(imagePath, 100, getWindowManager().getDefaultDisplay());
                Logger.debug(TAG, " Class<?> cls：" + ImageViewZoomActivity.class);
                Intent intent = new Intent(MainActivity.this, ImageViewZoomActivity.class);
                intent.putExtra("imagePath", imagePath);
                this.startActivityForResult(intent, 10201);
            }
            break;
        case 10002: // gallery
            imagePath = AppPaths.getInstance(MainActivity.this).getString2("avtarO", "");
            Logger.debug(TAG, "GET_USER_GALLERY resultCode：" + resultCode);
            // Gallery picks are decoded from a resolved file path when there is one, else from the
            // Uri, and as a last resort through MediaStore; if all of these fail nothing is saved
            // or opened.
            if (resultCode == RESULT_OK && null != data) {
                Uri uri = data.getData();
                Logger.debug(TAG, " uri：" + uri);
                Display defaultDisplay = getWindowManager().getDefaultDisplay();
                String imgPath = PhotoUtil.getPath(this, uri);
                Logger.debug(TAG, "imgPath:" + imgPath);
                Bitmap bitp = null;
                if (TextUtils.isEmpty(imgPath)) {
                    bitp = PhotoUtil.getBitpMap(this, uri, defaultDisplay);
                } else {
                    bitp = PhotoUtil.getBitpMap(this, imgPath, defaultDisplay);
                }
                if (null == bitp) {
                    try {
                        bitp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Logger.debug(TAG, " bitmap：" + bitp);
                if (null != bitp) {
                    // 按图片的旋转角度摆正后再保存
                    Matrix matrix = new Matrix();
                    // The angle comes from the picture at imgPath; the rotated copy is written to
                    // the "avtarO" path rather than back to the picked file, and the decoded
                    // original is recycled once written.
                    matrix.setRotate(PhotoUtil.readPictureDegree(imgPath));
                    Bitmap saveBitmap = Bitmap
                            .createBitmap(bitp, 0, 0, bitp.getWidth(), bitp.getHeight(), matrix, true);
                    Logger.debug(TAG, "saveBitmap：" + saveBitmap + ";imagePath1:" + imagePath);
                    PhotoUtil.writeToFile(imagePath, saveBitmap, 100);
                    bitp.recycle();
                    Logger.debug(TAG, " Class<?> cls：" + ImageViewZoomActivity.class);
                    Intent intent2 = new Intent(MainActivity.this, ImageViewZoomActivity.class);
                    intent2.putExtra("imagePath", imagePath);
                    this.startActivityForResult(intent2, 10201);
                }

            }
            break;
        case 10201: // image crop
            Logger.debug(TAG, "IMAGECROP resultCode：" + resultCode);
            break;
        case 1000: // gift
            // Only a result code of 1000 counts, and it needs data with money_kind and money_count
            // extras; kind 1 adds money_count to the user's gift_money, so 20 on top of 100 gives
            // 120.
            if (resultCode == 1000) {
                Bundle extras = data.getExtras();
                int what = extras.getInt("money_kind");
                int money = extras.getInt("money_count");
                if (what == 1) {
                    ReaderApplication.getInstance().userInfo.gift_money += money;
                }
            }
            break;
        case 33:
            if (data != null) {
                data.getBooleanExtra("hasSuccess", false);
            }
            break;
        case 30000:
            if (fragmentBookself != null) {
                fragmentBookself.onActivityResult(requestCode, resultCode, data);
            }
            break;
        case 32021:
            // Result 20232 starts MainActivity again with index 0; other results do nothing.
            if (resultCode == 20232) {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            }
            break;
        default:
            // Unmatched codes go to the store fragment when it exists.
            if (null != fragmentBookStore) {
                fragmentBookStore.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }

    }

}
