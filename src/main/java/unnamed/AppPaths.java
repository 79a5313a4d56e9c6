/*
 * Provides fixed storage paths as static strings. A lazily created instance bound to the
 * application context also holds screen size fields and gives typed access to one
 * SharedPreferences file. Each get or put call reopens that file, named after the package, in
 * private mode, and put calls commit synchronously. The first context passed to getInstance fixes
 * the instance, and later contexts are ignored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

public class AppPaths {

    public static  String apkServerUrl = "http://apkserver.example";
    /** 存储卡根目录 */
    public static String sdcardRoot = Environment.getExternalStorageDirectory().getPath();
    /** 应用在存储卡上的根目录，以/结尾 */
    public static String basePath = FileUtil.getCacheDirPath() + "/";
    /**
     * Both folders sit under the cache dir that FileUtil reports when the class loads;
     * AppConfig.userDir is built from freeBookDir.
     */
    public static String freeBookDir =  FileUtil.getCacheDirPath() + "/FreeBook/";
    public static String pluginDir =  FileUtil.getCacheDirPath() + "/nativereaderplugin/";
    /**
     * Stored as the application context so the singleton does not keep an Activity alive.
     */
    private Context appContext;
    /**
     * Width and height stay 0 until a caller sets them; nothing here measures the display.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private static AppPaths instance;


    private AppPaths(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls with other contexts still get that same
     * instance.
     */
    public static AppPaths getInstance(Context context) {
        if (instance == null) {
            instance = new AppPaths(context);
        }
        return instance;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getString2(String key, String defaultValue) {
        String packageName = appContext.getPackageName();

        // Every accessor opens the same preferences file named after the package, so all keys
        // share one namespace; an absent key yields defaultValue.
        SharedPreferences preferences = appContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        String packageName = appContext.getPackageName();

        SharedPreferences preferences = appContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread; its boolean result is not passed back
        // to the caller.
        editor.commit();
    }

    public void remove(String key) {
        String packageName = appContext.getPackageName();

        SharedPreferences preferences = appContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        String packageName = appContext.getPackageName();

        SharedPreferences preferences = appContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean2(String key, boolean defaultValue) {
        String packageName = appContext.getPackageName();

        SharedPreferences preferences = appContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        String packageName = appContext.getPackageName();

        SharedPreferences preferences = appContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt2(String key, int defaultValue) {
        String packageName = appContext.getPackageName();

        SharedPreferences preferences = appContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }
}
