package unnamed;

// 浮動面板
public  interface PopupPanel{
    // 顯示浮動面板
    void show();
    // 隱藏浮動面板
    void hide();
}
