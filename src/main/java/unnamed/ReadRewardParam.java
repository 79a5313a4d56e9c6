/*
 * Wraps an inflated row layout that holds a text label, a progress bar, a background layout and a
 * divider line. The setUIFor methods switch the text colour and progress-bar visibility for three
 * download states, using colours from the application's resources.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

public class ReadRewardParam extends RelativeLayout {

    private RelativeLayout rl;
    private TextView tv;
    private ProgressBar pb;
    private View line;

    public ReadRewardParam(Context context) {
        super(context);
        // Inflating with a null parent drops the root's own layout_ attributes. addView then gives
        // it default layout params.
        View inflate = LayoutInflater.from(context).inflate(R.layout.relativelayoutforplugin, null);
        tv = (TextView) inflate.findViewById(R.id.tv);
        pb = (ProgressBar) inflate.findViewById(R.id.pb);
        rl = (RelativeLayout) inflate.findViewById(R.id.rl);
        line = inflate.findViewById(R.id.line);
        addView(inflate);
    }

    /**
     * true hides the line but keeps its space (INVISIBLE), and false shows it.
     */
    public void setLine(boolean setShow) {
        if (setShow) {
            line.setVisibility(INVISIBLE);
        } else {
            line.setVisibility(VISIBLE);
        }
    }

    public ProgressBar getProgressBar() {
        return pb;
    }

    public void setTV_Padding() {
        // Sets only the right padding to dp_25 pixels. The other three sides are reset to zero.
        tv.setPadding(0, 0, ReaderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_25), 0);
    }

    public void setText(String str) {
        tv.setText(str);
    }

    /**
     * The argument is used as a colour value, not a drawable id.
     */
    public void setBackgroundColors(int drawable) {
        rl.setBackgroundColor(drawable);
    }

    /**
     * The downloaded state uses the muted text colour with no progress bar.
     */
    public void setUIForDownloaded() {
        tv.setTextColor(ReaderApplication.getInstance().getResources().getColor(R.color._b4b4b4));
        pb.setVisibility(GONE);
    }

    /**
     * Downloading is the only state that shows the progress bar.
     */
    public void setUIForDownloading() {
        tv.setTextColor(ReaderApplication.getInstance().getResources().getColor(R.color._fffff2));
        pb.setVisibility(VISIBLE);
    }

    public void setUIForUnDownload() {
        tv.setTextColor(ReaderApplication.getInstance().getResources().getColor(R.color._fffff2));
        pb.setVisibility(GONE);
    }
}
