/*
 * Builds the reading-settings screen, loads stored preferences into its controls and a preview,
 * and writes each change back as soon as it happens. initView reads values from AppPaths and
 * PrefUtil, derives the font-size range from the screen width, creates the ReadPreviewView and
 * then fills the background grid. Click and checked-change callbacks each persist one key and
 * update which sibling control shows as selected through selectEffect, selectSpaceSize or
 * selectAdvancedOption. Brightness is applied to this window only, through
 * WindowManager.LayoutParams.screenBrightness. Pressing back sets result code 1001 for the caller.
 */
package com.evrotia.bookv4.ui;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.view.TitleBar;
import com.evrotia.bookv4.widget.DollGridView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPaths;
import unnamed.Analytics;
import unnamed.PrefUtil;
import unnamed.ReadBgItem;
import unnamed.ReadPreviewView;
import unnamed.ReadSettingBgAdapter;
import unnamed.StringUtils;

public class ReadSettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Preview that draws sample text with the chosen size and colours; it is created near the end
     * of initView, so handlers that touch it rely on initView having finished.
     */
    private ReadPreviewView readView;
    /**
     * Wraps the bitmap so the preview can be drawn into it once during initView.
     */
    private Canvas canvas;
    private DollGridView bgGridView;
    private ImageView wordSizeAddBtn, wordSizeReduceBtn;
    private ImageView spaceLeftBtn, spaceMiddleBtn, rightSpaceBtn;
    private RelativeLayout textFrame;
    private SeekBar lightSeekBar;
    private TextView wordSizeText;
    private CheckBox voiceCheck, systemBrightnessCheck, autoTipCheck, nightCheck;
    private TextView effectLeftRightText, effectUpDownText, effectEmulationText;
    private RelativeLayout autoTipLayout;
    private TextView advancedOptionFive, advancedOptionTen, advancedOptionZero;

    /**
     * Stays 0 when the intent has no "bookId" extra, and 0 hides the auto-tip row.
     */
    private int bookId;
    /**
     * Set only when bookId is non-zero; onCheckedChanged stores the auto-tip choice under this
     * per-book key.
     */
    private String autoTipKey;
    /**
     * Bounds for the font-size buttons, taken in initView as screenWidth / 30 and screenWidth / 10
     * (integer division), e.g. 720 px gives 24 to 72.
     */
    private float minFontSize;
    private float maxFontSize;
    /**
     * One third of the way from min to max, e.g. (72 - 24) / 3 + 24 = 40 on a 720 px screen.
     */
    int defaultFontSize;
    private int screenWidth;
    private Bitmap bitmap;
    /**
     * Index into ReaderApplication.themeBackgroundColors, loaded from "readstyle" and changed by
     * grid clicks.
     */
    private int bgIndex = 0;

    /**
     * The smaller divisor yields the larger font bound, so maxDivisor goes with maxFontSize.
     */
    private final int maxDivisor = 10;
    private final int minDivisor = 30;

    /**
     * Reduced in initView on screens 480 px wide or narrower.
     */
    private int paddingLarge = 60;
    private int paddingSmall = 20;
    /**
     * 30 is the middle spacing value; it is the default for "fontpadding" and the padding given to
     * the preview.
     */
    int defaultFontPadding = 30;

    /**
     * One entry per theme colour, built by initBgGrid and shared with bgAdapter, so flipping an
     * item's selection changes what the grid shows after notifyDataSetChanged.
     */
    private List<ReadBgItem> bgItems = new ArrayList<ReadBgItem>();
    /**
     * Offset between seek bar progress and stored brightness: stored value = progress + 30.
     */
    private int minBrightness = 30;

    /**
     * Value of the "isNative" extra; "1" hides the loading options and the up-down effect.
     */
    private String nativeFlag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_setting);
        initView();
    }

    private void initView() {
        bookId = getIntent().getIntExtra("bookId", 0);
        TitleBar titleBar = TitleBar.from(this);
        titleBar.bindLeftBtn(this);
        titleBar.setTitleText(R.string.read_setting);

        voiceCheck = (CheckBox) findViewById(R.id.voice_check);
        systemBrightnessCheck = (CheckBox) findViewById(R.id.voice_system);
        nightCheck = (CheckBox) findViewById(R.id.night_check);

        autoTipCheck = (CheckBox) findViewById(R.id.auto_tip_check);
        autoTipLayout = (RelativeLayout) findViewById(R.id.lo_setting_auto_tip);
        // Without a book there is no per-book auto-buy setting to show.
        if (bookId == 0) {
            autoTipLayout.setVisibility(View.GONE);
        } else {
            autoTipLayout.setVisibility(View.VISIBLE);
            autoTipKey = "IS_AUTO_BUY" + bookId;
            String autoTip = PrefUtil.getString(this, "USER_CONFIG", autoTipKey);
            // Stored "1" checks and "2" unchecks; an empty or other value leaves the checkbox as
            // the layout defines it.
            if (!StringUtils.isEmpty(autoTip)) {
                if (autoTip.equals("2")) {
                    autoTipCheck.setChecked(false);
                } else if (autoTip.equals("1")) {
                    autoTipCheck.setChecked(true);
                }
            }
        }

        // Voice defaults to on and night style to off when nothing is stored.
        if (!AppPaths.getInstance(this).getBoolean2("voiceflag", true)) {
            voiceCheck.setChecked(false);
        } else {
            voiceCheck.setChecked(true);
        }
        if (!AppPaths.getInstance(this).getBoolean2("nightstyle", false)) {
            nightCheck.setChecked(false);
        } else {
            nightCheck.setChecked(true);
        }

        // Listeners are attached only after the initial setChecked calls, so loading the saved
        // state does not write it back.
        systemBrightnessCheck.setOnCheckedChangeListener(this);
        voiceCheck.setOnCheckedChangeListener(this);
        autoTipCheck.setOnCheckedChangeListener(this);
        nightCheck.setOnCheckedChangeListener(this);


        nativeFlag = getIntent().getStringExtra("isNative");

        LinearLayout layout = (LinearLayout) findViewById(R.id.lo_read_loading);
        bgGridView = (DollGridView) findViewById(R.id.gr_setting_bg);
        // Grid click: clears the old item's selection, selects the new one, recolours the preview
        // and stores the position as "readstyle". bgAdapter is assigned in initBgGrid at the end
        // of initView, before any click can arrive.
        bgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                bgItems.get(bgIndex).setSelect(false);
                bgIndex = arg2;
                bgItems.get(bgIndex).setSelect(true);
                // The grid position indexes both colour arrays, since the grid has one item per
                // themeBackgroundColors entry.
                readView.setM_backColor(ReaderApplication.themeBackgroundColors[arg2]);
                readView.setM_textColor(ReaderApplication.themeTextColors[arg2]);
                readView.invalidate();
                AppPaths.getInstance(ReadSettingActivity.this).putString("readstyle", String.valueOf(arg2));
                bgAdapter.notifyDataSetChanged();
            }
        });

        wordSizeAddBtn = (ImageView) findViewById(R.id.iv_word_size_add);
        wordSizeReduceBtn = (ImageView) findViewById(R.id.iv_word_size_reduce);
        wordSizeText = (TextView) findViewById(R.id.tv_word_size);
        spaceLeftBtn = (ImageView) findViewById(R.id.iv_space_size_left);
        rightSpaceBtn = (ImageView) findViewById(R.id.iv_space_size_right);
        spaceMiddleBtn = (ImageView) findViewById(R.id.iv_space_size_middle);
        wordSizeAddBtn.setOnClickListener(this);
        wordSizeReduceBtn.setOnClickListener(this);
        rightSpaceBtn.setOnClickListener(this);
        spaceLeftBtn.setOnClickListener(this);
        spaceMiddleBtn.setOnClickListener(this);

        effectLeftRightText = (TextView) findViewById(R.id.setting_special_tv0);
        effectUpDownText = (TextView) findViewById(R.id.setting_special_tv1);
        effectEmulationText = (TextView) findViewById(R.id.setting_special_tv2);
        effectLeftRightText.setOnClickListener(this);
        effectUpDownText.setOnClickListener(this);
        effectEmulationText.setOnClickListener(this);

        advancedOptionFive = (TextView) findViewById(R.id.setting_loading_tv0);
        advancedOptionTen = (TextView) findViewById(R.id.setting_loading_tv1);
        advancedOptionZero = (TextView) findViewById(R.id.setting_loading_tv2);
        advancedOptionFive.setOnClickListener(this);
        advancedOptionTen.setOnClickListener(this);
        advancedOptionZero.setOnClickListener(this);

        if (!StringUtils.isEmpty(nativeFlag) && "1".equals(nativeFlag)) {
            layout.setVisibility(View.GONE);
            effectUpDownText.setVisibility(View.GONE);
        }

        screenWidth = AppPaths.getInstance(this).getScreenWidth();

        // screenWidth / minDivisor is integer division before the float conversion, e.g. 1080 px
        // gives 36 and 108.
        float left = screenWidth / minDivisor;
        float right = screenWidth / maxDivisor;
        this.minFontSize = left;
        this.maxFontSize = right;
        // 按屏幕宽度调整边距
        if (screenWidth <= 320) {
            paddingLarge = 30;
            paddingSmall = 0;
        } else if (screenWidth <= 480) {
            paddingLarge = 50;
            paddingSmall = 10;
        }

        defaultFontSize = (int) (maxFontSize - minFontSize) / 3 + (int) minFontSize;  //默认字号
        // A stored size replaces the computed default.
        int fontSizeStr = StringUtils.toInt(AppPaths.getInstance(this).getString2("rdfontsize", String.valueOf(defaultFontSize)));
        int padding = StringUtils.toInt(AppPaths.getInstance(this).getString2("fontpadding", String.valueOf(defaultFontPadding)));

        // Spacing values map to buttons as 40 left, 30 middle, 20 right; any other stored value
        // leaves all three unselected.
        if (padding == 30) {
            spaceMiddleBtn.setSelected(true);
        } else if (padding == 40) {
            spaceLeftBtn.setSelected(true);
        } else if (padding == 20) {
            rightSpaceBtn.setSelected(true);
        }

        wordSizeText.setText(fontSizeStr + "");
        lightSeekBar = (SeekBar) findViewById(R.id.sb_light);
        // Brightness is stored as an absolute value, so progress is shifted back, e.g. stored 130
        // gives progress 100.
        int brightness = StringUtils.toInt(AppPaths.getInstance(this).getString2("rdbrightness", minBrightness + ""));
        lightSeekBar.setProgress(brightness - minBrightness);

        /*
         *判断关闭了系统亮度调节，设置屏幕亮度
         */
        int value = -255;
        // While system brightness is in use, -255 / 255 = -1.0 is passed, and a negative
        // screenBrightness means the window does not override the device brightness.
        if (!AppPaths.getInstance(this).getBoolean2("rdbrightnessSystem", true)) {
            value = brightness;
        }
        setScreenBrightness(value);
        lightSeekBar.setOnSeekBarChangeListener(brightnessListener);

        // 加载
        String advacnedRead = PrefUtil.getString(this, "USER_CONFIG", "ADVACNED_READ");
        // With nothing stored, the "5" option is shown as selected without being saved.
        if (StringUtils.isEmpty(advacnedRead)) {
            selectAdvancedOption("5");
        } else {
            selectAdvancedOption(advacnedRead);
        }

        String readSetting = AppPaths.getInstance(this).getString2("readstyle", "0");
        // Must be set before initBgGrid runs, which marks this index as selected.
        bgIndex = StringUtils.toInt(readSetting);

        // Effect indices are 0 left-right, 1 up-down, 2 emulation, matching onClick.
        int effectId = StringUtils.toInt(AppPaths.getInstance(this).getString2("rdreadspecialeffects", "0"));
        selectEffect(effectId);

        textFrame = (RelativeLayout) findViewById(R.id.rl_text_frame);
        // Preview width is the screen minus 16dp on each side; height is 150dp minus 16dp.
        int width = screenWidth - (int) getResources().getDimension(R.dimen.dp_16) * 2;
        int height = (int) getResources().getDimension(R.dimen.dp_150)
                - (int) getResources().getDimension(R.dimen.dp_16);
        readView = new ReadPreviewView(this, width, height);
        textFrame.addView(readView);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        readView.setM_fontSize(fontSizeStr);
        readView.setM_fontpadding(defaultFontPadding);
        readView.setM_backColor(ReaderApplication.themeBackgroundColors[StringUtils.toInt(readSetting)]);
        readView.setM_textColor(ReaderApplication.themeTextColors[StringUtils.toInt(readSetting)]);
        readView.draw(canvas);
        // This setChecked runs after the listener is attached, so onCheckedChanged reapplies the
        // system brightness and saves the flag again.
        if (AppPaths.getInstance(this).getBoolean2("rdbrightnessSystem", true)) {
            systemBrightnessCheck.setChecked(true);
        }
        // Runs last because the grid's click handler and selection depend on bgIndex and the
        // preview.
        initBgGrid();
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

    private ReadSettingBgAdapter bgAdapter;

    /**
     * 初始化背景选择方块
     */
    private void initBgGrid() {
        // Builds one item per theme colour and marks only the one at bgIndex as selected.
        for (int i = 0; i < ReaderApplication.themeBackgroundColors.length; i++) {
            ReadBgItem item = new ReadBgItem();
            item.setBg(ReaderApplication.themeBackgroundColors[i]);
            if (bgIndex == i) {
                item.setSelect(true);
            } else {
                item.setSelect(false);
            }
            bgItems.add(item);
        }

        bgAdapter = new ReadSettingBgAdapter(this, bgItems);
        bgGridView.setAdapter(bgAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each effect button updates the selection highlight and stores its index as a string.
            case R.id.setting_special_tv0:
                Analytics.onEvent(this, "reading_habit", "left_right");
                selectEffect(0);
                AppPaths.getInstance(this).putString("rdreadspecialeffects", String.valueOf(0));
                break;
            case R.id.setting_special_tv1:
                Analytics.onEvent(this, "reading_habit", "up_down");
                selectEffect(1);
                AppPaths.getInstance(this).putString("rdreadspecialeffects", String.valueOf(1));
                break;
            case R.id.setting_special_tv2:
                Analytics.onEvent(this, "reading_habit", "emulation");
                selectEffect(2);
                AppPaths.getInstance(this).putString("rdreadspecialeffects", String.valueOf(2));
                break;
            // Loading options store "5", "10" or "0" under ADVACNED_READ, the same strings
            // selectAdvancedOption compares.
            case R.id.setting_loading_tv0:
                selectAdvancedOption("5");
                PrefUtil.putString(this, "USER_CONFIG", "ADVACNED_READ", "5");
                break;
            case R.id.setting_loading_tv1:
                selectAdvancedOption("10");
                PrefUtil.putString(this, "USER_CONFIG", "ADVACNED_READ", "10");
                break;
            case R.id.setting_loading_tv2:
                selectAdvancedOption("0");
                PrefUtil.putString(this, "USER_CONFIG", "ADVACNED_READ", "0");
                break;
            case R.id.iv_word_size_add:
                // The current size is read back from storage, not from the text view, so storage
                // is the source of truth between clicks.
                int fontAdd = Integer.valueOf(AppPaths.getInstance(this).getString2("rdfontsize",
                        String.valueOf(defaultFontSize)));
                // Steps up by 1 only while strictly below maxFontSize, e.g. with max 72 the last
                // step goes 71 to 72.
                if (fontAdd < maxFontSize) {
                    wordSizeText.setText(++fontAdd + "");
                    readView.setM_fontSize(fontAdd);
                    readView.invalidate();
                    AppPaths.getInstance(this).putString("rdfontsize", String.valueOf(fontAdd));
                }
                break;
            case R.id.iv_word_size_reduce:
                int fontReduce = Integer.valueOf(AppPaths.getInstance(this).getString2("rdfontsize",
                        String.valueOf(defaultFontSize)));
                // Steps down by 1 only while strictly above minFontSize, mirroring the add button.
                if (fontReduce > minFontSize) {
                    wordSizeText.setText(--fontReduce + "");
                    readView.setM_fontSize(fontReduce);
                    readView.invalidate();
                    AppPaths.getInstance(this).putString("rdfontsize", String.valueOf(fontReduce));
                }
                break;
            case R.id.iv_space_size_left:
                // Stores the same 40/30/20 values that initView maps back to the left, middle and
                // right buttons.
                AppPaths.getInstance(this).putString("fontpadding", String.valueOf(40));
                selectSpaceSize(0);
                break;
            case R.id.iv_space_size_middle:
                selectSpaceSize(1);
                AppPaths.getInstance(this).putString("fontpadding", String.valueOf(30));
                break;
            case R.id.iv_space_size_right:
                AppPaths.getInstance(this).putString("fontpadding", String.valueOf(20));
                selectSpaceSize(2);
                break;
            // The title bar's back button behaves like the system back key.
            case R.id.bt_back:
                onBackPressed();
        }
    }

    /**
     * For 0 to 2 exactly one button is selected; any other index clears all three.
     */
    private void selectSpaceSize(int index) {
        spaceLeftBtn.setSelected(index == 0);
        spaceMiddleBtn.setSelected(index == 1);
        rightSpaceBtn.setSelected(index == 2);
    }

    private void selectEffect(int index) {
        effectLeftRightText.setSelected(index == 0);
        effectUpDownText.setSelected(index == 1);
        effectEmulationText.setSelected(index == 2);
    }

    /**
     * Matches the stored strings exactly; any other value leaves no option selected.
     */
    private void selectAdvancedOption(String index) {
        advancedOptionFive.setSelected(index.equals("5"));
        advancedOptionTen.setSelected(index.equals("10"));
        advancedOptionZero.setSelected(index.equals("0"));
    }

    /**
     * 屏幕亮度设置
     */
    private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
        // On release, saves progress + 30 as the absolute brightness.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            brightnessTracking = false;
            AppPaths.getInstance(ReadSettingActivity.this).putString("rdbrightness",
                    seekBar.getProgress() + minBrightness + "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching the bar switches off system brightness; unchecking the box triggers
            // onCheckedChanged, which also writes the flag and applies the stored brightness.
            brightnessTracking = true;
            systemBrightnessCheck.setChecked(false);
            AppPaths.getInstance(ReadSettingActivity.this).putBoolean("rdbrightnessSystem", false);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags change the window, so setProgress during initView does not apply
            // brightness.
            if (brightnessTracking) {
                setScreenBrightness(seekBar.getProgress() + minBrightness);
            }
        }
    };

    /**
     * 手动设置屏幕亮度
     */
    private void setScreenBrightness(int value) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Values are on a 0 to 255 scale, e.g. 255 gives 1.0 and the minimum 30 gives about 0.12.
        lp.screenBrightness = value / 255.0f;
        getWindow().setAttributes(lp);
    }

    /**
     * True only between the start and end of a touch on the brightness bar.
     */
    private boolean brightnessTracking = false;

    @Override
    public void onBackPressed() {
        // Result code 1001 lets the caller know it is returning from the settings screen.
        setResult(1001);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // voice_system is the id of the system-brightness checkbox.
        if (buttonView.getId() == R.id.voice_system) {
            if (isChecked) {
                ContentResolver contentResolver = getContentResolver();
                int intValue = 0;
                try {
                    // If the mode setting is missing, intValue stays 0, which is not the automatic
                    // mode, so the manual branch is used.
                    intValue = Settings.System.getInt(
                            contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    int value = -255;
                    // In automatic mode the window override is removed (-255 gives -1.0); in
                    // manual mode the device's 0 to 255 brightness is copied into this window.
                    if (intValue != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        int defValue = Settings.System.getInt(
                                getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                        value = defValue;
                    }
                    setScreenBrightness(value);
                    AppPaths.getInstance(ReadSettingActivity.this).putBoolean("rdbrightnessSystem", true);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                // Unchecking goes back to the brightness last saved from the seek bar, or 30 if
                // none was saved.
                AppPaths.getInstance(ReadSettingActivity.this).putBoolean("rdbrightnessSystem", false);
                setScreenBrightness(StringUtils.toInt(AppPaths.getInstance(this).getString2("rdbrightness", minBrightness + "")));
            }
        } else if (buttonView.getId() == R.id.voice_check) {
            if (isChecked) {
                AppPaths.getInstance(ReadSettingActivity.this).putBoolean("voiceflag", true);
            } else {
                AppPaths.getInstance(ReadSettingActivity.this).putBoolean("voiceflag", false);
            }
        } else if (buttonView.getId() == R.id.auto_tip_check) {
            // Saves "1" for checked and "2" for unchecked, the values initView reads back.
            PrefUtil.putString(this, "USER_CONFIG", autoTipKey, isChecked ? "1" : "2");
        } else if (buttonView.getId() == R.id.night_check) {
            if (isChecked) {
                AppPaths.getInstance(ReadSettingActivity.this).putBoolean("nightstyle", true);
            } else {
                AppPaths.getInstance(ReadSettingActivity.this).putBoolean("nightstyle", false);
            }
            // Applies the night style right after saving the choice.
            setNightMode(isChecked);
        }
    }

}
