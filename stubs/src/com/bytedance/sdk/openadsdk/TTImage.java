// Stands in for the Pangle (穿山甲) ad SDK's TTImage (an image of a loaded ad; no ad is ever loaded).
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    boolean isValid();

    String getImageUrl();
}
