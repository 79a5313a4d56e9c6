// Stands in for the Pangle (穿山甲) ad SDK's TTAdDislike (dislike dialog of a loaded ad; no ad is ever loaded).
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    void setDislikeInteractionCallback(DislikeInteractionCallback callback);

    void showDislikeDialog();

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
