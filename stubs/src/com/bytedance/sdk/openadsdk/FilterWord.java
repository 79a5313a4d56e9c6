// Stands in for the Pangle (穿山甲) ad SDK's FilterWord (a dislike reason of a loaded ad; no ad is ever loaded).
package com.bytedance.sdk.openadsdk;

public interface FilterWord {
    String getName();
}
