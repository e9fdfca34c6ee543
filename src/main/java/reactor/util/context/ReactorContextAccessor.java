/*
 * Implements ContextAccessor with both of its type arguments set to Object.
 */
package reactor.util.context;

import io.micrometer.context.ContextAccessor;

public final class ReactorContextAccessor implements ContextAccessor<Object, Object> {

}
