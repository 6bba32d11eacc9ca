/*
 * Checks two database helpers: TableBuilder turns the app-prefs contract class into one CREATE
 * TABLE statement, and BaseOpenHelper.create wraps an object in a proxy of an interface,
 * forwarding each call to the object's method with the same name and parameter types. Real is the
 * forwarding target. The proxy accepts the plain Greeter interface but refuses a class and an
 * interface that extends another.
 */
package cm.android.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cm.android.app.prefs.AppPrefsTable.AppPrefsContract;
import cm.android.common.db.helper.TableBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbRulesTest {

    interface Greeter {
        String greet(String name, int times);
    }

    interface LoudGreeter extends Greeter {
    }

    static class Real {
        public String greet(String name, int times) {
            // A negative count throws, so the proxy test can check that the target's
            // IllegalArgumentException reaches the caller as that type.
            if (times < 0) {
                throw new IllegalArgumentException("times = " + times);
            }
            return times + " " + name;
        }
    }

    @Test
    public void tableBuilderSqlForContract() {
        assertEquals("CREATE TABLE app_prefs (_id INTEGER PRIMARY KEY, key TEXT, value TEXT, remark TEXT)",
                new TableBuilder(AppPrefsContract.class).build());
    }

    @Test
    public void proxyForwardsByNameAndParameterTypes() {
        Greeter greeter = BaseOpenHelper.create(new Real(), Greeter.class);
        assertEquals("2 db", greeter.greet("db", 2));
        try {
            greeter.greet("db", -1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void proxyAcceptsOnlyPlainInterfaces() {
        for (Class type : new Class[]{Real.class, LoudGreeter.class}) {
            try {
                BaseOpenHelper.create(new Real(), type);
                fail(type.getName());
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
