/*
 * Shows short toasts through the application context and cancels the previous toast first, so
 * quick successive calls replace each other instead of queueing.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.evrotia.bookv4.common.ReaderApplication;

public class ToastUtils
{
    private static Context context = ReaderApplication.getApplicationInstance();
    
    private static Toast toast;

    public static void showToast(CharSequence msg)
    {
        if (toast != null)
        {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
