// Stand-in for the app's hidden-string store: get(i) reads plain value i from strings.properties next to this class.
package app.strings.store;

import java.io.InputStream;
import java.util.Properties;

public final class StringStore {
    private static Properties values;

    private StringStore() {}

    public static synchronized String get(int i) {
        if (values == null) {
            Properties p = new Properties();
            try (InputStream in = StringStore.class.getResourceAsStream("strings.properties")) {
                p.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("app/strings/store/strings.properties missing from the class path", e);
            }
            values = p;
        }
        return values.getProperty(Integer.toString(i));
    }
}
