/*
 * Builds a ProgressDialog for the given context that shows the app's rotating loading drawable as
 * its spinner. Callers set any message and show it themselves.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import com.evrotia.bookv4.R;

public class ProgressDialogFactory {

    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setIndeterminate(false);
        // 加自定义的转动条图标
        pd.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.fragment_rotate_loading));
        return pd;
    }

}
