/*
 * Runs a reading screen's top and bottom toolbars and a bottom settings popup for background,
 * brightness, font size, orientation, auto reading, day/night and font choice. The constructor
 * sets the font-size range, applies saved brightness, binds the toolbar views, builds the popup
 * and sets the day/night button, in that order. Each click goes through one onClick switch. Most
 * clicks either start another activity with a request code or post a numbered message to the
 * supplied Handler, and the host must act on that message. Settings live in AppPaths keys
 * "readstyle", "nightstyle", "rdfontsize", "rdbrightness" and "rdbrightnessSystem", which both the
 * click handlers and restoreSettings read and write.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookMenuActivity;
import com.evrotia.bookv4.ui.BookReadTopicActivity;
import com.evrotia.bookv4.ui.OfflineDnldChapterActvity;
import com.evrotia.bookv4.ui.OrderActivity;
import com.evrotia.bookv4.ui.ReadSettingActivity;
import com.evrotia.bookv4.ui.RewardActivity;
import com.evrotia.bookv4.ui.UseFontActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;
import com.evrotia.bookv4.widget.DollGridView;
import com.evrotia.bookv4.widget.ErrMsgView;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页工具栏 + 设置弹窗（亮度/字号/背景/方向/自动阅读等）
 *
 * 设置弹窗：背景色选择、亮度调节、字号调节、屏幕方向、自动阅读、字体设置
 */
public class ReadToolbar implements OnClickListener, OnCheckedChangeListener {

    /**
     * Host whose window attributes this class edits, for brightness and the fullscreen flags, and
     * which launches every child screen.
     */
    private Activity activity;
    /**
     * Root view that the toolbar views are looked up in; the settings popup is also shown against
     * it.
     */
    private View anchorView;
    /**
     * Receives the numeric message codes below and also runs the delayed order-page launches.
     */
    private Handler handler;
    private BookInfo bookInfo;
    /**
     * Only the value "bookself" makes the detail icon visible.
     */
    private String fromPage;
    /**
     * Index into ReaderApplication.themeBackgroundColors and styleItems; it marks the selected
     * grid cell and gives the error view its day background.
     */
    private int styleIndex;
    /**
     * Together with screenWidth, sets the font-size range and which orientation label is shown.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * Read once at construction and used as the prefix of the "task" flags set by the night and
     * auto-read buttons.
     */
    private String ggid;

    // ====================================================================
    // UI 控件
    // ====================================================================

    // --- 工具栏 ---
    public View readSettingView;
    /**
     * Divider line that applyNightStyle recolors along with bottomLine.
     */
    public View topLine;
    public View bottomLine;

    private TextView menuText;          // 目录
    private TextView downloadText;      // 下载
    private TextView settingText;       // 设置
    private TextView nightText;         // 日/夜间
    private TextView commentText;       // 评论
    public ImageView labelIcon;         // 书签

    private ImageView backIcon;         // 返回
    private ImageView refreshIcon;      // 刷新
    private ImageView introIcon;        // 详情
    private ImageView rewardIcon;       // 打赏
    private ImageView voiceIcon;        // 语音朗读

    private LinearLayout bottomLayout;      // 底部工具栏
    private RelativeLayout headLayout;      // 顶部工具栏

    // --- 设置弹窗 ---
    public PopupWindow settingPopup;
    private RelativeLayout settingBottomLayout;

    // 背景色/主题
    private List<ReadBgItem> styleItems = new ArrayList<ReadBgItem>();
    private ReadSettingBgAdapter styleAdapter;
    private DollGridView styleGrid;

    // 亮度
    private CheckBox systemLightBox;    // 跟随系统亮度
    private SeekBar lightSeekBar;
    /**
     * True only between the start and the end of a user's touch, so setProgress calls from
     * initStyleList and restoreSettings move the slider without changing window brightness.
     */
    private boolean brightnessDragging = false;
    /**
     * Slider progress 0 maps to brightness 30, and the stored brightness is progress + 30, so the
     * slider cannot set a value below 30/255.
     */
    private int brightnessOffset = 30;  // seekbar 最小值偏移

    // 字号
    private TextView wordSizeText;
    private ImageView wordSizeAddBt;
    private ImageView wordSizeReduceBt;

    // 底部选项
    private TextView moreText;          // 更多设置
    private TextView autoText;          // 自动阅读
    private TextView orientationText;   // 屏幕方向
    private ImageView orientationIcon;

    // 字号范围
    private final int maxFontDivisor = 10;  // screenHeight / 10
    private final int minFontDivisor = 30;  // screenHeight / 30
    /**
     * Kept as floats, yet filled from integer division, so they always hold whole numbers; they
     * are compared with int sizes.
     */
    private float fontSizeMax;
    private float fontSizeMin;
    /**
     * Overwritten by computeFontSizes; used as the default whenever "rdfontsize" is missing.
     */
    public int fontSize = 32;

    // 重试计数
    private int retryCount = 0;

    // 背景色资源
    private int[] bgResIds = new int[] {
            R.drawable.selector_setting_bg1,
            R.drawable.selector_setting_bg2,
            R.drawable.selector_setting_bg3,
            R.drawable.selector_setting_bg4,
            R.drawable.selector_setting_bg5,
            R.drawable.selector_setting_bg6 };

    // ====================================================================
    // 构造
    // ====================================================================

    public ReadToolbar(Activity activity, View anchorView, String fromPage,
                       int styleIndex, int screenHeight, int screenWidth,
                       Handler handler, BookInfo bookInfo) {
        this.activity = activity;
        this.fromPage = fromPage;
        this.anchorView = anchorView;
        this.styleIndex = styleIndex;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.handler = handler;
        this.bookInfo = bookInfo;
        ggid = PrefUtil.getString(activity, "ggid");

        // computeFontSizes must come before initPopup, because initPopup reads fontSize as the
        // "rdfontsize" default. bindViews must come before applyNightStyle, which recolors
        // nightText, topLine and bottomLine.
        computeFontSizes();
        initBrightness();
        bindViews();
        initPopup();
        applyNightStyle(AppPaths.getInstance(activity).getBoolean2("nightstyle", false));
    }

    // ====================================================================
    // 初始化
    // ====================================================================

    /** 初始化亮度 */
    private void initBrightness() {
        int minBrightness = brightnessOffset;
        int screenBrightness = 0;
        try {
            // The system value serves only as the default for the saved brightness; if the setting
            // is missing, the exception skips the whole block and the window brightness is left
            // unchanged.
            screenBrightness = Settings.System.getInt(
                    activity.getContentResolver(), "screen_brightness");
            int savedBrightness = StringUtils.toInt(
                    AppPaths.getInstance(activity).getString2("rdbrightness", "" + screenBrightness));
            boolean followSystem = AppPaths.getInstance(activity).getBoolean2("rdbrightnessSystem", true);
            // Following the system passes -255, which setScreenBrightness turns into -1.0.
            setScreenBrightness(followSystem ? -255 : savedBrightness);
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** 设置屏幕亮度（-255 = 跟随系统） */
    private void setScreenBrightness(int value) {
        // Window attributes must be written back with setAttributes for the change to take effect.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Maps 0..255 to 0..1: for example 130 gives about 0.51. -255 gives -1.0, a negative value
        // the platform treats as no override, so the system brightness applies.
        float brightness = value / 255.0f;
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    /** 绑定顶部/底部工具栏控件 */
    private void bindViews() {
        readSettingView = anchorView.findViewById(R.id.lo_reading_setting);
        topLine = anchorView.findViewById(R.id.read_top_line);
        bottomLine = anchorView.findViewById(R.id.read_bottom_line);
        // The overlay starts hidden; hideReadingSetting acts only while it is visible.
        readSettingView.setVisibility(View.GONE);

        menuText = (TextView) anchorView.findViewById(R.id.tv_reading_menu);
        downloadText = (TextView) anchorView.findViewById(R.id.tv_reading_download);
        settingText = (TextView) anchorView.findViewById(R.id.tv_reading_setting);
        nightText = (TextView) anchorView.findViewById(R.id.tv_reading_night);
        commentText = (TextView) anchorView.findViewById(R.id.tv_reading_comment);
        labelIcon = (ImageView) anchorView.findViewById(R.id.iv_reading_label);
        backIcon = (ImageView) anchorView.findViewById(R.id.iv_back_reading);

        bottomLayout = (LinearLayout) anchorView.findViewById(R.id.lo_reading_bottom);
        headLayout = (RelativeLayout) anchorView.findViewById(R.id.rl_read_head);

        refreshIcon = (ImageView) anchorView.findViewById(R.id.iv_reading_refresh);
        introIcon = (ImageView) anchorView.findViewById(R.id.iv_reading_intro);
        rewardIcon = (ImageView) anchorView.findViewById(R.id.reward_iv);
        voiceIcon = (ImageView) anchorView.findViewById(R.id.iv_reading_voice);
        refreshIcon.setVisibility(View.GONE);

        settingText.setOnClickListener(this);
        menuText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        commentText.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        introIcon.setOnClickListener(this);
        rewardIcon.setOnClickListener(this);

        // 仅书架页入口显示详情按钮
        if (!StringUtils.isEmpty(fromPage) && fromPage.equals("bookself")) {
            introIcon.setVisibility(View.VISIBLE);
        } else {
            introIcon.setVisibility(View.GONE);
        }

        // A tap on the overlay itself reaches the lo_reading_setting case, which closes the
        // overlay.
        readSettingView.setOnClickListener(this);
        nightText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        labelIcon.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
    }

    /** 初始化设置弹窗（PopupWindow） */
    public void initPopup() {
        // 加载弹窗布局
        View popupView = LayoutInflater.from(activity).inflate(
                R.layout.activity_read_pop_setting, null);
        // Full width, height wrapped to the content, shown at the bottom by the setting button.
        settingPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        settingPopup.setContentView(popupView);
        // Focusable and outside-touchable, together with the transparent background drawable, let
        // a tap outside the popup dismiss it.
        settingPopup.setFocusable(true);
        settingPopup.setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));
        settingPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        settingPopup.setOutsideTouchable(true);

        // 弹窗底部控件
        settingBottomLayout = (RelativeLayout) popupView.findViewById(R.id.lo_reading_setting_bottom);
        styleGrid = (DollGridView) popupView.findViewById(R.id.gr_read_setting_bg);
        styleGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Analytics.onEvent(activity, "background", "background" + position);
                // Unmarks the old selection before styleIndex is reassigned, which relies on
                // styleIndex being a valid index into styleItems.
                styleItems.get(styleIndex).setSelect(false);
                styleIndex = position;
                styleItems.get(position).setSelect(true);
                AppPaths.getInstance(activity).putString("readstyle", Integer.toString(position));
                styleAdapter.notifyDataSetChanged();
                // Choosing a background always switches the reader back to day mode and stores
                // that choice.
                AppPaths.getInstance(activity).putBoolean("nightstyle", false);
                applyNightStyle(false);
                // Message 10016 carries the new background index for the host to redraw the page.
                handler.obtainMessage(10016, position).sendToTarget();
                // Broadcast "clear_window" with flag false; the night toggle sends true when
                // switching to night.
                Intent intent = new Intent("clear_window");
                intent.putExtra("flag", false);
                activity.sendBroadcast(intent);
            }
        });

        // 亮度控件
        systemLightBox = (CheckBox) popupView.findViewById(R.id.cb_reading_light_system);
        lightSeekBar = (SeekBar) popupView.findViewById(R.id.sb_light_size);
        // Listeners are attached before initStyleList runs, so its setChecked(true) already fires
        // onCheckedChanged.
        lightSeekBar.setOnSeekBarChangeListener(brightnessListener);
        systemLightBox.setOnCheckedChangeListener(this);

        // 字号控件
        wordSizeAddBt = (ImageView) popupView.findViewById(R.id.iv_word_size_add);
        wordSizeReduceBt = (ImageView) popupView.findViewById(R.id.iv_word_size_reduce);
        wordSizeText = (TextView) popupView.findViewById(R.id.tv_word_size);
        TextView sysText = (TextView) popupView.findViewById(R.id.sys_tv);

        wordSizeAddBt.setOnClickListener(this);
        wordSizeReduceBt.setOnClickListener(this);
        sysText.setOnClickListener(this);

        // 底部选项
        moreText = (TextView) popupView.findViewById(R.id.bt_reading_setting_more);
        autoText = (TextView) popupView.findViewById(R.id.bt_reading_setting_auto);
        orientationText = (TextView) popupView.findViewById(R.id.bt_reading_orientation);
        orientationIcon = (ImageView) popupView.findViewById(R.id.icon_ori);

        View autoLayout = popupView.findViewById(R.id.auto_layout);
        View orientationLayout = popupView.findViewById(R.id.orientation_layout);
        View setMoreLayout = popupView.findViewById(R.id.set_more_layout);

        // 屏幕方向显示
        if (screenWidth > screenHeight) {
            orientationText.setText(R.string.orientation_land);
            orientationIcon.setImageResource(R.drawable.icon_read_hor);
        } else {
            orientationText.setText(R.string.orientation_por);
            orientationIcon.setImageResource(R.drawable.icon_read_por);
        }

        autoLayout.setOnClickListener(this);
        orientationLayout.setOnClickListener(this);
        setMoreLayout.setOnClickListener(this);

        // Must run after systemLightBox, lightSeekBar and wordSizeText are found, since
        // initStyleList sets all three.
        initStyleList();
        updateFontButtons();
    }

    /** 恢复所有设置的保存状态 */
    public void restoreSettings() {
        // 恢复背景色选择
        for (int i = 0; i < styleItems.size(); i++) {
            styleItems.get(i).setSelect(false);
        }
        // "readstyle" must hold a number in range of styleItems; otherwise parseInt or get throws.
        styleIndex = Integer.parseInt(AppPaths.getInstance(activity).getString2("readstyle", "0"));
        styleItems.get(styleIndex).setSelect(true);
        styleAdapter.notifyDataSetChanged();

        // 恢复亮度
        if (AppPaths.getInstance(activity).getBoolean2("rdbrightnessSystem", true)) {
            systemLightBox.setChecked(true);
        } else {
            systemLightBox.setChecked(false);
        }
        int brightness = StringUtils.toInt(
                AppPaths.getInstance(activity).getString2("rdbrightness", "" + brightnessOffset));
        // Converts stored brightness back to slider progress: stored 130 gives progress 100, and
        // the default 30 gives 0.
        lightSeekBar.setProgress(brightness - brightnessOffset);
        onClick(systemLightBox);

        // 恢复字号
        String fontSizeStr = AppPaths.getInstance(activity).getString2("rdfontsize", "" + fontSize);
        if (!StringUtils.isEmpty(fontSizeStr)) {
            wordSizeText.setText(fontSizeStr);
        }
    }

    // ====================================================================
    // 背景色列表
    // ====================================================================

    private void initStyleList() {
        // Cleared first so a repeated call does not append a second set of items.
        styleItems.clear();
        // One grid item per theme color; only the one at styleIndex starts selected.
        for (int i = 0; i < ReaderApplication.themeBackgroundColors.length; i++) {
            ReadBgItem item = new ReadBgItem();
            item.setBg(ReaderApplication.themeBackgroundColors[i]);
            if (styleIndex == i) {
                item.setSelect(true);
            } else {
                item.setSelect(false);
            }
            styleItems.add(item);
        }
        styleAdapter = new ReadSettingBgAdapter(activity, styleItems);
        styleGrid.setAdapter(styleAdapter);

        // Only ever checks the box here; an unchecked preference leaves the box in its layout
        // state.
        if (AppPaths.getInstance(activity).getBoolean2("rdbrightnessSystem", true)) {
            systemLightBox.setChecked(true);
        }
        String fontSizeStr = AppPaths.getInstance(activity).getString2("rdfontsize", "" + fontSize);
        if (!StringUtils.isEmpty(fontSizeStr)) {
            wordSizeText.setText(fontSizeStr);
        }
        // Writes the value back so "rdfontsize" exists from now on, defaulting to the computed
        // fontSize.
        AppPaths.getInstance(activity).putString("rdfontsize", fontSizeStr);
        int brightness = StringUtils.toInt(
                AppPaths.getInstance(activity).getString2("rdbrightness", "" + brightnessOffset));
        lightSeekBar.setProgress(brightness - brightnessOffset);
    }

    // ====================================================================
    // 字号
    // ====================================================================

    private void computeFontSizes() {
        // Integer division, e.g. screenHeight 1920: min 1920/30 = 64, max 1920/10 = 192.
        fontSizeMin = screenHeight / minFontDivisor;
        fontSizeMax = screenHeight / maxFontDivisor;
        // Default sits one third of the way up the range: (192 - 64) / 3 = 42, plus 64 gives 106.
        fontSize = (int) (fontSizeMax - fontSizeMin) / 3 + (int) fontSizeMin;
    }

    /**
     * Throws NumberFormatException if "rdfontsize" holds a non-numeric string.
     */
    private void updateFontButtons() {
        int curFontSize = Integer.valueOf(
                AppPaths.getInstance(activity).getString2("rdfontsize", String.valueOf(fontSize)));
        // Only an exact match with a bound disables a button; the click handlers themselves also
        // refuse to step past the bounds.
        wordSizeAddBt.setEnabled(!(curFontSize == fontSizeMax));
        wordSizeReduceBt.setEnabled(!(curFontSize == fontSizeMin));
    }

    // ====================================================================
    // 日/夜间模式
    // ====================================================================

    private void applyNightStyle(boolean isNight) {
        if (isNight) {
            Drawable drawable = activity.getResources()
                    .getDrawable(R.drawable.book_read_night_night);
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first or
            // the icon is not drawn at a visible size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nightText.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = activity.getResources()
                    .getDrawable(R.drawable.book_read_night_day);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nightText.setCompoundDrawables(null, drawable, null, null);
        }
        // The label names the mode a tap switches to: in night mode it reads "day".
        nightText.setText(isNight
                ? activity.getResources().getString(R.string.book_read_tv_day)
                : activity.getResources().getString(R.string.book_read_tv_night));

        // 切换顶部/底部线条颜色
        topLine.setBackgroundResource(isNight ? R.color._262626 : R.color._e6e6e6);
        bottomLine.setBackgroundResource(isNight ? R.color._262626 : R.color._e6e6e6);
    }

    // ====================================================================
    // 事件处理
    // ====================================================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 目录
            case R.id.tv_reading_menu:
                // hideReadingSetting hides the status bar only if the overlay was open, so
                // showStatusBar follows to keep the bar visible for the next screen.
                hideReadingSetting();
                showStatusBar();
                Intent intent = new Intent();
                intent.putExtra("bookId", bookInfo.BookId);
                intent.setClass(activity, BookMenuActivity.class);
                // Request code 1001; the host's onActivityResult matches this code for the chapter
                // menu result.
                activity.startActivityForResult(intent, 1001);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;

            // 下载
            case R.id.tv_reading_download:
                hideReadingSetting();
                showStatusBar();
                Intent i = new Intent(activity, OfflineDnldChapterActvity.class);
                i.putExtra("bookInfo", bookInfo);
                // menuId is the public field the host sets; it is 0 until assigned.
                i.putExtra("menuid", menuId);
                i.putExtra("fromReadPage", 1);
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
                break;

            // 设置弹窗
            case R.id.tv_reading_setting:
                Analytics.onEvent(activity, "reading_setting", "reading_popup");
                // Closes the overlay before the popup opens in its place.
                hideReadingSetting();
                if (settingPopup != null) {
                    settingPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                }
                break;

            // 评论
            case R.id.tv_reading_comment:
                Analytics.onEvent(activity, "discussion_board", "reading");
                Intent intent1 = new Intent(activity, BookReadTopicActivity.class);
                intent1.putExtra("bookInfo", bookInfo);
                activity.startActivityForResult(intent1, 32021);
                activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
                break;

            // 日/夜间切换
            case R.id.tv_reading_night:
                // Ends up true when switching to night and false when switching to day; it is sent
                // as the broadcast flag.
                boolean isReward = true;
                // Sets the "_11" task flag for this ggid the first time night/day is toggled.
                if (!PrefUtil.getBoolean(activity, "task",
                        ggid + "_11") && ggid != null) {
                    PrefUtil.putBoolean(activity, "task",
                            ggid + "_11", true);
                }
                Analytics.onEvent(activity, "daynight_mode", "reading");
                // Flips the stored flag and tells the host through message 10018: argument 1 means
                // day, 2 means night.
                if (AppPaths.getInstance(activity).getBoolean2("nightstyle", false)) {
                    AppPaths.getInstance(activity).putBoolean("nightstyle", false);
                    handler.obtainMessage(10018, 1).sendToTarget();
                    isReward = false;
                } else {
                    AppPaths.getInstance(activity).putBoolean("nightstyle", true);
                    handler.obtainMessage(10018, 2).sendToTarget();
                }
                Intent intent2 = new Intent("clear_window");
                intent2.putExtra("flag", isReward);
                activity.sendBroadcast(intent2);
                // Re-reads the flag just written so the button shows the new mode.
                applyNightStyle(AppPaths.getInstance(activity).getBoolean2("nightstyle", false));
                break;

            // 书签
            case R.id.iv_reading_label:
                Analytics.onEvent(activity, "add_sign");
                // Message 10020 hands the bookmark action to the host.
                handler.obtainMessage(10020, null).sendToTarget();
                break;

            // 返回
            case R.id.iv_back_reading:
                handler.obtainMessage(10024, null).sendToTarget();
                break;

            // 刷新
            case R.id.iv_reading_refresh:
                hideReadingSetting();
                handler.obtainMessage(10019, null).sendToTarget();
                break;

            // 打赏
            case R.id.reward_iv:
                Analytics.onEvent(activity, "reward", "reading");
                // Reads ggid again instead of using the field, so a login after construction is
                // seen; null or empty opens the login screen tagged "reward".
                String userGgid = PrefUtil.getString(activity, "ggid");
                if (userGgid == null || userGgid.equals("")) {
                    Intent loginIntent = new Intent(activity, UserLoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("frompage", "reward");
                    loginIntent.putExtras(bundle);
                    activity.startActivity(loginIntent);
                } else {
                    Intent intent3 = new Intent(activity, RewardActivity.class);
                    intent3.putExtra("bookInfo", bookInfo);
                    intent3.putExtra("bookId", bookInfo.BookId);
                    intent3.putExtra("type", 0);
                    activity.startActivity(intent3);
                    activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
                }
                break;

            // 详情
            case R.id.iv_reading_intro:
                Intent intent4 = new Intent(activity, BookDetailActivity.class);
                intent4.putExtra("bookInfo", bookInfo);
                activity.startActivityForResult(intent4, 32021);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                // The reader closes itself right after starting the detail screen.
                activity.finish();
                break;

            // 关闭设置层
            case R.id.lo_reading_setting:
                hideReadingSetting();
                break;

            // 字号减
            case R.id.iv_word_size_reduce: {
                // Steps down by one from the stored size, e.g. min 64 and stored 65: saves and
                // sends 64; at 64 nothing changes. Message 10017 carries the new size.
                int cur = Integer.valueOf(
                        AppPaths.getInstance(activity).getString2("rdfontsize", String.valueOf(fontSize)));
                if (cur > fontSizeMin) {
                    wordSizeText.setText("" + (cur - 1));
                    AppPaths.getInstance(activity).putString("rdfontsize", String.valueOf(cur - 1));
                    handler.obtainMessage(10017, cur - 1).sendToTarget();
                }
                // Runs on every tap so the buttons follow the stored size even when no step was
                // taken.
                updateFontButtons();
                break;
            }

            // 字号加
            case R.id.iv_word_size_add: {
                int cur = Integer.valueOf(
                        AppPaths.getInstance(activity).getString2("rdfontsize", String.valueOf(fontSize)));
                // Mirror of the reduce case: steps up by one only while below fontSizeMax, then
                // persists and sends 10017.
                if (cur < fontSizeMax) {
                    wordSizeText.setText("" + (cur + 1));
                    AppPaths.getInstance(activity).putString("rdfontsize", String.valueOf(cur + 1));
                    handler.obtainMessage(10017, cur + 1).sendToTarget();
                }
                updateFontButtons();
                break;
            }

            // 自动阅读
            case R.id.auto_layout:
                Analytics.onEvent(activity, "reading_habit", "auto");
                // Sets the "_9" task flag for this ggid the first time auto reading is chosen.
                if (!PrefUtil.getBoolean(activity,
                        "task", ggid + "_9")
                        && ggid != null) {
                    PrefUtil.putBoolean(activity, "task",
                            ggid + "_9", true);
                }
                hideReadingSetting();
                showStatusBar();
                // The popup is closed before message 10022 starts auto reading in the host.
                if (settingPopup != null) {
                    settingPopup.dismiss();
                }
                handler.obtainMessage(10022, null).sendToTarget();
                break;

            // 屏幕方向切换
            case R.id.orientation_layout:
                // The event names the target orientation: a landscape screen reports "portait".
                if (screenWidth > screenHeight) {
                    Analytics.onEvent(activity, "click_oritation", "portait");
                } else {
                    Analytics.onEvent(activity, "click_oritation", "landscape");
                }
                hideReadingSetting();
                showStatusBar();
                if (settingPopup != null) {
                    settingPopup.dismiss();
                }
                // Message 10026 leaves the actual rotation to the host.
                handler.obtainMessage(10026, null).sendToTarget();
                break;

            // 语音朗读
            case R.id.iv_reading_voice:
                // Message 10028 hands voice reading to the host after closing the overlay.
                hideReadingSetting();
                handler.obtainMessage(10028, null).sendToTarget();
                break;

            // 更多阅读设置
            case R.id.set_more_layout:
                hideReadingSetting();
                showStatusBar();
                if (settingPopup != null) {
                    settingPopup.dismiss();
                }
                Intent intent5 = new Intent(activity, ReadSettingActivity.class);
                intent5.putExtra("bookId", bookInfo.BookId);
                // Request code 1002 for the full reading settings screen; the font chooser below
                // uses 1003.
                activity.startActivityForResult(intent5, 1002);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;

            // 字体选择
            case R.id.sys_tv:
                // Dismisses only if the popup is showing, since the font chooser can be reached
                // only from inside it.
                if (settingPopup != null && settingPopup.isShowing()) {
                    settingPopup.dismiss();
                }
                Intent intent6 = new Intent(activity, UseFontActivity.class);
                activity.startActivityForResult(intent6, 1003);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;

            default:
                break;
        }
    }

    /** 拖动亮度时更新屏幕亮度和偏好 */
    private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Ignores progress changes that happen while no user drag is in progress.
            if (brightnessDragging) {
                setScreenBrightness(seekBar.getProgress() + brightnessOffset);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Starting a drag unchecks follow-system; that fires onCheckedChanged(false), which
            // first applies the stored brightness before the drag takes over.
            brightnessDragging = true;
            systemLightBox.setChecked(false);
            AppPaths.getInstance(activity).putBoolean("rdbrightnessSystem", false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            brightnessDragging = false;
            // Persists on release only, e.g. progress 100 is saved as "130".
            AppPaths.getInstance(activity).putString("rdbrightness",
                    Integer.toString(seekBar.getProgress() + brightnessOffset));
        }
    };

    /**
     * Chapter id passed to the download screen; set by the host.
     */
    public int menuId;

    // ====================================================================
    // 真全屏控制
    // ====================================================================

    /** 进入真全屏：隐藏状态栏 */
    public void hideStatusBar() {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Sets the fullscreen bit in place on the current attributes, so every other flag is kept.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
        // Both hide and show add FLAG_LAYOUT_NO_LIMITS, so only the fullscreen bit differs between
        // them.
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /** 退出真全屏：显示状态栏 */
    public void showStatusBar() {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Clears only the fullscreen bit.
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attrs);
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /** 隐藏设置层 */
    public boolean hideReadingSetting() {
        // The return value tells the caller whether an open overlay was actually closed.
        if (readSettingView.getVisibility() == View.VISIBLE) {
            hideStatusBar();
            readSettingView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    // ====================================================================
    // 错误提示
    // ====================================================================

    /** 延迟打开订购页 */
    public void toOrderPage(final int menuId, final ErrMsgView errView) {
        // The auto-buy setting is stored per book under "USER_CONFIG".
        String autoOrderKey = "IS_AUTO_BUY" + bookInfo.BookId;
        String autoOrder = PrefUtil.getString(activity, "USER_CONFIG", autoOrderKey);
        // An empty value or "2" opens the order page after 500 ms; any other value uses the 1000
        // ms runnable.
        if (StringUtils.isEmpty(autoOrder) || autoOrder.equals("2")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStatusBar();
                    Intent intent = new Intent(activity, OrderActivity.class);
                    intent.putExtra("bookInfo", bookInfo);
                    Bundle bundle = new Bundle();
                    // Both order launches send book id, chapter id and "no_auto_order", with
                    // request code 20110 for the result.
                    bundle.putInt("bookid", bookInfo.BookId);
                    bundle.putInt("menuid", menuId);
                    bundle.putString("auto_order", "no_auto_order");
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, 20110);
                    activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
                }
            }, 500);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (retryCount > 3) {
                        onClick(errView.refreshBt);
                        retryCount++;
                    } else {
                        // Drops any still-pending run of this same runnable before opening the
                        // order page.
                        handler.removeCallbacks(this);
                        showStatusBar();
                        Intent intent = new Intent(activity, OrderActivity.class);
                        intent.putExtra("bookInfo", bookInfo);
                        Bundle bundle = new Bundle();
                        bundle.putInt("bookid", bookInfo.BookId);
                        bundle.putInt("menuid", menuId);
                        bundle.putString("auto_order", "no_auto_order");
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, 20110);
                        activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
                        // Resets the counter after the order page is opened.
                        retryCount = 0;
                    }
                }
            }, 1000);
        }
    }

    /** 延迟打开网页订购页 */
    public void toWebOrderPage(final int menuId) {
        // After 500 ms opens the web order page (pageid 4) for this book and chapter, then closes
        // the reader.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showStatusBar();
                Intent intent = new Intent(activity, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("pageid", 4);
                bundle.putInt("bookid", bookInfo.BookId);
                bundle.putInt("menuid", menuId);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
            }
        }, 500);
    }

    /** 设置错误提示文字并显示 */
    public void showErrorView(ErrMsgView errView, String msgText, boolean isOffline) {
        // Configures the view only while it is hidden, so repeated calls while it is shown keep
        // the first message.
        if (errView.getVisibility() == View.GONE) {
            errView.SetMsgText(msgText, isOffline);
            if (AppPaths.getInstance(activity).getBoolean2("nightstyle", false)) {
                // Night mode uses fixed dark colors; day mode uses the current theme color at
                // styleIndex.
                errView.setBackgroundColor(Color.rgb(12, 13, 17));
                errView.tv_msg.setTextColor(activity.getResources().getColor(R.color._404040));
                errView.netSetBt.setImageResource(R.drawable.read_error_setting_icon_night);
                errView.refreshBt.setImageResource(R.drawable.read_error_refresh_icon_night);
            } else {
                errView.setBackgroundColor(ReaderApplication.themeBackgroundColors[styleIndex]);
                errView.tv_msg.setTextColor(activity.getResources().getColor(R.color._bfbfbf));
                errView.netSetBt.setImageResource(R.drawable.read_error_setting_icon_day);
                errView.refreshBt.setImageResource(R.drawable.read_error_refresh_icon_day);
            }
            errView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_reading_light_system) {
            if (isChecked) {
                // 255, full brightness, stays in force if the system settings cannot be read.
                int brightness = 255;
                try {
                    int mode = Settings.System.getInt(
                            activity.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE);
                    // With automatic system brightness the window override is removed (-255
                    // becomes -1.0); in manual mode the current system value is copied, e.g. 128
                    // gives about 0.50.
                    if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        brightness = -255;
                    } else {
                        brightness = Settings.System.getInt(
                                activity.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS);
                    }
                } catch (SettingNotFoundException e) {
                    e.printStackTrace();
                }
                AppPaths.getInstance(activity).putBoolean("rdbrightnessSystem", true);
                setScreenBrightness(brightness);
            } else {
                // Unchecking applies the slider's saved brightness, defaulting to 30, which gives
                // about 0.12.
                AppPaths.getInstance(activity).putBoolean("rdbrightnessSystem", false);
                int brightness = StringUtils.toInt(
                        AppPaths.getInstance(activity).getString2("rdbrightness", "" + brightnessOffset));
                setScreenBrightness(brightness);
            }
        }
    }
}
