package unnamed;

/**
 * 权限说明 / 隐私协议对话框的结果
 */
public interface PermissionCallback {
    /** 不同意，对话框关闭 */
    void onClose();

    /** 同意，继续启动 */
    void onAgree();

    /** 第 position 项权限未授予 */
    void onDeny(String permission, int position);

    /** 第 position 项权限已授予 */
    void onGuarantee(String permission, int position);

    /** 点了《服务条款》 */
    void onServiceTerms();

    /** 点了《隐私政策》 */
    void onPrivacyPolicy();
}
