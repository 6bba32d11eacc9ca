package cm.java.logging;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A simple logging facade.
 */
public interface Logger {
    boolean isDebugEnabled();

    boolean isTraceEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();

    /**
     * Each level has a varargs form and a Throwable form. A call whose only extra argument is a
     * Throwable binds to the Throwable overload at compile time.
     */
    void debug(String msg, Object... args);

    void debug(String msg, Throwable throwable);

    void error(String msg, Object... args);

    void error(String msg, Throwable throwable);

    void info(String msg, Object... args);

    void info(String msg, Throwable throwable);

    void trace(String msg, Object... args);

    void trace(String msg, Throwable throwable);

    void warn(String msg, Object... args);

    void warn(String msg, Throwable throwable);

    /**
     * The no-op logger.
     */
    public static final Logger NONE = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[]{Logger.class}, new InvocationHandler() {
        // Handler for the no-op logger: every call is discarded. Object methods run on the
        // handler, and every is*Enabled answers false.
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            return method.getReturnType() == boolean.class ? false : null;
        }
    });
}
