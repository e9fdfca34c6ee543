/*
 * Adapts a reflective Method into the PrivilegedAction form that AccessController.doPrivileged
 * accepts. run() returns g5.a(method) for mode 0 and g5.b(method) for any other mode.
 */
package app.callbacks;

import com.huawei.hms.network.embedded.g5;

import java.lang.reflect.Method;
import java.security.PrivilegedAction;

public final class MethodAccessAction implements PrivilegedAction {
    public final int mode;
    public final Method method;

    /**
     * Unlike the sibling classes, this constructor takes the method first and the mode second.
     */
    public MethodAccessAction(Method method, int i) {
        mode = i;
        this.method = method;
    }

    @Override
    public final Object run() {
        switch (mode) {
            case 0:
                return g5.a(method);
            default:
                return g5.b(method);
        }
    }
}
