/*
 * Static helpers for checking interface shape, loading and instantiating classes by reflection,
 * testing for the Void.class sentinel, testing for emptiness, and quietly closing streams and
 * cursors. Loading and instantiation return null instead of throwing.
 */
package cm.android.atmodule.util;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Closeable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.util.Collection;

public final class CommonUtils {

    /**
     * Accepts only an interface that extends no other interface; a class or a sub-interface throws
     * IllegalArgumentException.
     */
    public static <T> void checkApiInterface(Class<T> proxyInterface) {
        if (!proxyInterface.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Prevent API interfaces from extending other interfaces.
        if (proxyInterface.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }

    /**
     * 将类名转换为Class，当Class不存在时返回null
     *
     * @param className 类名字符串
     * @return 如果Class不存在则返回null，否将直接返回目标Class
     */
    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Uses the no-argument constructor, even a private one; returns null on any failure.
     */
    public static <T> T newInstance(String clazz) {
        return newInstanceWithArgs(clazz, new Class<?>[0]);
    }

    /**
     * Finds the declared constructor whose parameter types match argsType exactly, opens its
     * access and invokes it with realArgs. Any exception, including a missing class or a throwing
     * constructor, is logged and gives null.
     */
    public static <T> T newInstanceWithArgs(String clazz, Class<?>[] argsType,
            Object... realArgs) {
        try {
            Class<?> cls = Class.forName(clazz);
            Constructor<?> constructor = cls.getDeclaredConstructor(argsType);
            CommonUtils.makeAccessible(constructor);
            return (T) constructor.newInstance(realArgs);
        } catch (Exception e) {
            AtLog.getLogger().error("newInstance", e);
            return null;
        }
    }

    public static void makeAccessible(AccessibleObject object) {
        if (!object.isAccessible()) {
            object.setAccessible(true);
        }
    }

    /**
     * check class is not null and is not Void.class
     */
    public static boolean isNotVoidClass(Class clazz) {
        return clazz != null && clazz != Void.class;
    }

    /**
     * Name-based form of isNotVoidClass: null, "" and "java.lang.Void" give false, and any other
     * string gives true.
     */
    public static boolean isNotVoidClassName(String clazz) {
        if (TextUtils.isEmpty(clazz)) {
            return false;
        }
        return !Void.class.getName().equals(clazz);
    }

    public static <T> boolean isCollectionEmpty(Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Called with no arguments it receives an empty array and returns true.
     */
    public static <T> boolean isArrayEmpty(T... array) {
        return array == null || array.length == 0;
    }

    /**
     * Closes 'closeable', logging any checked exceptions. Does nothing if 'closeable' is null.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception e) {
            AtLog.getLogger().error("", e);
        }
    }


    /**
     * Closes only a non-null cursor that is still open, so repeated calls do nothing further.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        if (cursor.isClosed()) {
            return;
        }

        cursor.close();
    }
}
