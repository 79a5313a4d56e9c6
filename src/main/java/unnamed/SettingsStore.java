/*
 * Wraps one SharedPreferences file, opened from the application context, in a lazily created
 * singleton. Int and boolean values are written through a shared editor with apply and read back
 * with caller-given defaults.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrotia.bookv4.common.ReaderApplication;

public class SettingsStore
{

    private static SettingsStore instance = null;// 唯一实例
    /**
     * The editor and preferences are static and set by the private constructor, so every caller
     * shares them once getInstance has run.
     */
    private static SharedPreferences.Editor editor = null;
    private static SharedPreferences preferences = null;

    private SettingsStore()
    {
        preferences = ReaderApplication.getApplicationInstance().getSharedPreferences("WeYue_SP", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * 由于强制重写了构造方法 所以 该类不能实例化 只能通过此方法获得实例
     */
    public static SettingsStore getInstance()
    {
        // The first check skips locking after creation. The second, inside the lock, stops a
        // thread that waited from building another instance.
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    /**
     * 存储int值
     */
    public void setInt(String name, int value)
    {
        // 像SharedPreferences传值
        editor.putInt(name, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getInt already sees the value.
        editor.apply();
    }

    /**
     * 存储boolean值
     */
    public void setBoolean(String name, boolean value)
    {
        // 像SharedPreferences传值
        editor.putBoolean(name, value);
        editor.apply();
    }

    /**
     * The second argument is returned when the key is absent.
     */
    public int getInt(String name, int value)
    {
        return preferences.getInt(name, value);
    }

    public boolean getBoolean(String name, boolean value)
    {
        return preferences.getBoolean(name, value);
    }
}
