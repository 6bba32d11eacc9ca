/*
 * Creates and migrates database tables from a list of contract classes, and builds reflective
 * proxies over plain objects. onCreate and downgrades rebuild every contract's table through
 * TableBuilder and TableUpdater, while upgrades only add missing columns to each table. The static
 * create method wraps an object so it can be called through an interface it need not implement,
 * matching methods by name and parameter types.
 */
package cm.android.common.db;

import cm.android.common.db.helper.TableBuilder;
import cm.android.common.db.helper.TableUpdater;
import cm.android.common.db.wrapper.ISQLiteDatabase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class BaseOpenHelper {

    private final Class[] contracts;

    public BaseOpenHelper(Class[] contracts) {
        // Cloning means later changes to the caller's array do not change which tables are
        // handled.
        this.contracts = contracts.clone();
    }

    public void onCreate(ISQLiteDatabase db) {
        reCreateTable(db);
    }

    public void onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, old 3 and new 2 takes the downgrade path, while equal versions go to
        // upgrade.
        if (oldVersion > newVersion) {
            onDowngrade(db, oldVersion, newVersion);
        } else {
            upgrade(db, oldVersion, newVersion);
        }
    }

    private void reCreateTable(ISQLiteDatabase db) {
        for (Class clazz : contracts) {
            TableBuilder builder = new TableBuilder(clazz);
            TableUpdater.reCreateTable(db, builder);
        }
    }

    public void onDowngrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
        reCreateTable(db);
    }

    protected void upgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class clazz : contracts) {
            TableUpdater.addMissingColumns(db, clazz);
        }
    }

    /**
     * A class such as String, or an interface that extends another, is rejected before any proxy
     * is made.
     */
    static <T> void validateServiceInterface(Class<T> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Prevent API interfaces from extending other interfaces.
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }

    public static <T> T create(final Object real, Class<T> service) {
        validateServiceInterface(service);

        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Object result = null;
                        if (method.getDeclaringClass() == Object.class) {
                            // equals, hashCode and toString are answered by the handler itself,
                            // not by the real object.
                            return method.invoke(this, args);
                        }
                        Class<?> current = real.getClass();
                        // Only methods declared on the real object's own class match, so an
                        // inherited one makes getDeclaredMethod throw NoSuchMethodException.
                        Method realMethod = current.getDeclaredMethod(method.getName()
                                , method.getParameterTypes());
                        if (realMethod != null) {
                            try {
                                result = realMethod.invoke(real, args);
                            } catch (InvocationTargetException e) {
                                // The real object's own exception reaches the caller unwrapped.
                                throw e.getTargetException();
                            }
                        }
                        return result;
                    }
                });
    }
}
