/*
 * Bean with a single package-name field, exposed through a getter and setter pair.
 */
package unnamed;

/**
 * 已安装插件的包信息
 */
public class PluginPackageInfo {
    private String pakageName;

    public String getPakageName() {
        return pakageName;
    }

    public void setPakageName(String pakageName) {
        this.pakageName = pakageName;
    }
}
