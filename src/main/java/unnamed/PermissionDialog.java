/*
 * Builder-style dialog: with creates it, the setters store the title, message, tip and permission
 * list, and callback stores the callback and calls show, so callback must come last. onCreate
 * builds the layout from those fields, adding one icon-and-name row per permission. It makes the
 * dialog non-cancelable so only the buttons close it. Agree reports each permission's current
 * grant state by index and then onAgree; deny reports onClose; the terms and policy links leave
 * the dialog open.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrotia.bookv4.R;

import java.util.List;

/**
 * 启动时的权限说明 / 隐私协议对话框：
 * PermissionDialog.with(ctx).title(..).message(..).permissions(..).privacyTip(..).callback(cb) 设置好后显示，
 * 按钮结果交给 PermissionCallback
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {

    private String title;
    private String message;
    private String privacyTip;
    private List<PermissionItem> permissions;
    private PermissionCallback callback;

    /**
     * Private, so instances come only from with.
     */
    private PermissionDialog(Context context) {
        super(context);
    }

    public static PermissionDialog with(Context context) {
        return new PermissionDialog(context);
    }

    public PermissionDialog title(String title) {
        this.title = title;
        return this;
    }

    public PermissionDialog message(String message) {
        this.message = message;
        return this;
    }

    public PermissionDialog permissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionDialog privacyTip(String privacyTip) {
        this.privacyTip = privacyTip;
        return this;
    }

    /** 设置结果回调并显示对话框 */
    public PermissionDialog callback(PermissionCallback callback) {
        this.callback = callback;
        // show leads to onCreate, which reads the fields set earlier; permissions must be non-null
        // because onCreate loops over it.
        show();
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        // Back presses and outside taps don't dismiss the dialog, so the user must choose agree or
        // deny.
        setCancelable(false);
        ((TextView) findViewById(R.id.permission_title)).setText(title);
        ((TextView) findViewById(R.id.permission_message)).setText(message);
        ((TextView) findViewById(R.id.permission_privacy_tip)).setText(privacyTip);
        LinearLayout itemsLayout = (LinearLayout) findViewById(R.id.permission_items);
        // Converts 8 dp to pixels; at density 3 that is 24 px.
        int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        for (PermissionItem item : permissions) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, padding, 0, padding);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.permissionIconRes);
            // Icons are square at four times the padding, i.e. 32 dp, or 96 px at density 3.
            row.addView(icon, new LinearLayout.LayoutParams(padding * 4, padding * 4));
            TextView name = new TextView(getContext());
            name.setText(item.permissionName);
            name.setPadding(padding, 0, 0, 0);
            row.addView(name);
            itemsLayout.addView(row);
        }
        findViewById(R.id.permission_agree).setOnClickListener(this);
        findViewById(R.id.permission_deny).setOnClickListener(this);
        findViewById(R.id.permission_terms).setOnClickListener(this);
        findViewById(R.id.permission_policy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.permission_agree) {
            dismiss();
            // Only checks the current grant state and requests nothing, so any permission not yet
            // granted goes to onDeny.
            for (int i = 0; i < permissions.size(); i++) {
                String permission = permissions.get(i).permission;
                if (ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                    // The index lets the callback match each result to its position in the list.
                    callback.onGuarantee(permission, i);
                } else {
                    callback.onDeny(permission, i);
                }
            }
            // onAgree comes after every per-permission call.
            callback.onAgree();
        } else if (id == R.id.permission_deny) {
            dismiss();
            callback.onClose();
        } else if (id == R.id.permission_terms) {
            // The terms and policy links don't dismiss, so the dialog stays open after the
            // callback runs.
            callback.onServiceTerms();
        } else if (id == R.id.permission_policy) {
            callback.onPrivacyPolicy();
        }
    }
}
