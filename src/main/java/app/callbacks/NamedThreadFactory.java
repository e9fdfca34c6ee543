/*
 * Creates threads through one of two helpers chosen by the mode: mode 0 uses la.a and any other
 * mode uses OkHttp's Util.b. Each helper receives the stored name, the daemon flag and the
 * runnable.
 */
package app.callbacks;

import com.huawei.hms.network.embedded.la;

import java.util.concurrent.ThreadFactory;

import okhttp3.internal.Util;

public final class NamedThreadFactory implements ThreadFactory {
    public final int mode;
    public final boolean daemon;
    public final String name;

    /**
     * Arguments come in the order mode, name, daemon. Because the fields are final, every thread
     * from one factory gets the same name and daemon setting.
     */
    public NamedThreadFactory(int i, String str, boolean z) {
        mode = i;
        name = str;
        daemon = z;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (mode) {
            case 0:
                return la.a(name, daemon, runnable);
            default:
                return Util.b(name, daemon, runnable);
        }
    }
}
