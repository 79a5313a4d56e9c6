/*
 * Turns emoticon codes in text into inline images. CODES and ICONS are parallel arrays: the code
 * at index i shows the drawable at index i, so both must keep the same length and order. The
 * singleton, built on the application context, maps each code to its drawable and compiles one
 * pattern that matches any code. addSmileySpans copies the text and lays an image span over each
 * match.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字里的表情代码（如“[微笑]”）换成表情图片。
 * 表情面板（FragmentExpression）按 CODES / ICONS 的顺序分页显示，选中后插入对应代码。
 */
public class SmileyManager {

    public static final String[] CODES = {
            "[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]",
            "[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]",
            "[酷]", "[冷汗]", "[抓狂]", "[吐]", "[偷笑]", "[可爱]", "[白眼]", "[傲慢]"};

    public static final int[] ICONS = {
            R.drawable.smiley_00, R.drawable.smiley_01, R.drawable.smiley_02, R.drawable.smiley_03,
            R.drawable.smiley_04, R.drawable.smiley_05, R.drawable.smiley_06, R.drawable.smiley_07,
            R.drawable.smiley_08, R.drawable.smiley_09, R.drawable.smiley_10, R.drawable.smiley_11,
            R.drawable.smiley_12, R.drawable.smiley_13, R.drawable.smiley_14, R.drawable.smiley_15,
            R.drawable.smiley_16, R.drawable.smiley_17, R.drawable.smiley_18, R.drawable.smiley_19,
            R.drawable.smiley_20, R.drawable.smiley_21, R.drawable.smiley_22, R.drawable.smiley_23};

    private static SmileyManager instance;

    private final Context context;
    private final Map<String, Integer> codeToIcon = new HashMap<String, Integer>();
    private final Pattern pattern;

    private SmileyManager(Context context) {
        this.context = context;
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < CODES.length; i++) {
            // A code added to CODES without a matching ICONS entry makes this throw when the
            // singleton is built.
            codeToIcon.put(CODES[i], ICONS[i]);
            if (i > 0) {
                regex.append('|');
            }
            // Each code is quoted so its brackets match literally; with codes A and B the pattern
            // reads \Q[A]\E|\Q[B]\E.
            regex.append(Pattern.quote(CODES[i]));
        }
        pattern = Pattern.compile(regex.toString());
    }

    public static synchronized SmileyManager getInstance() {
        if (instance == null) {
            instance = new SmileyManager(ReaderApplication.getInstance());
        }
        return instance;
    }

    /**
     * 返回把表情代码换成表情图片后的文字（原有的样式保留）
     */
    public CharSequence addSmileySpans(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // The pattern only matches keys of the map, so this lookup is never null. For hi[微笑],
            // the span covers characters 2 to 6 and shows smiley_00.
            int resId = codeToIcon.get(matcher.group());
            builder.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
