package unnamed;

/** Who this build is: package, version name and distribution channel. */
public class AppConfig {
    public final String packageName;
    public final String versionName;
    public final String channel;

    public AppConfig(String packageName, String versionName, String channel) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.channel = channel;
    }
}
