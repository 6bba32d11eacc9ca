/*
 * Tests the module platform that the application has already started, plus new ModulePlatform
 * instances built over the same ServiceManager. They check alias resolution, the order in which
 * servers start and stop, the permission mask, lookup of server instances, and services looked up
 * by interface type.
 */
package cm.android.atmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cm.android.atmodule.core.AtEnvironment;
import cm.android.atmodule.core.ModuleLoader;
import cm.android.atmodule.core.ServiceManager;
import cm.android.atmodule.core.ModulePlatform;
import cm.android.atmodule.module.Server;
import cm.android.atmodule.sample.ModuleApp;
import cm.android.atmodule.sample.ModuleBaseServer;
import cm.android.atmodule.sample.ModuleServer;
import cm.android.atmodule.server.ServerBootstrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The module system as the application starts it: attachBaseContext runs AtEnvironment.init, and
 * MainLifecycle.onCreate starts SystemServerManager, which registers the process controller.
 */
@RunWith(RobolectricTestRunner.class)
public class AtModuleJobsTest {
    private static final String SERVER = ModuleServer.class.getName();

    /**
     * Builds a new platform over the shared ServiceManager with the given module class names, on
     * the main looper; later sm.start calls are expected to act on what it loaded.
     */
    private static ModulePlatform load(String... modules) {
        return ModulePlatform.create(AtEnvironment.getServiceManager(), modules, Looper.getMainLooper());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsSampleModule() {
        ModuleLoader loader = ModulePlatform.getInstance().getModuleLoader();
        assertSame(ModuleApp.class, loader.getClassByAlias(SERVER));
        assertSame(ModuleApp.class, loader.getClassByAlias(ModuleBaseServer.class.getName()));
        // The unknown module below, given the same 90L argument, yields null instead of throwing.
        assertSame(ModuleServer.class, loader.getModuleClass(ModuleApp.class.getName(), 90L));
        assertNull(loader.getModuleClass("no.such.Module", 90L));
        // With no name given, each of the two intent actions resolves to the ModuleServer name.
        assertEquals(SERVER, loader.resolveAlias(null, new Intent("action.1")));
        assertEquals(SERVER, loader.resolveAlias(null, new Intent("action.2")));
        assertEquals("ggg config ModuleApp", ShadowLog.getLogsForTag("ggg").get(0).msg);
    }

    @Test
    public void startsAndStopsPermittedServers() throws Exception {
        ServiceManager sm = AtEnvironment.getServiceManager();
        ModulePlatform platform = load(ModuleApp.class.getName(),
                TestModules.AppA.class.getName(), TestModules.AppB.class.getName());
        TestModules.LOG.clear();
        sm.start();
        idle();
        List<String> started = new ArrayList<>(TestModules.LOG);
        // Two servers are expected, each with a create followed by its start. The order between
        // the two servers is not fixed, so the loop checks pairs at indices 0 and 2.
        assertEquals(4, started.size());
        for (int i = 0; i < 4; i += 2) {
            String name = started.get(i).substring("create ".length());
            assertEquals("start " + name, started.get(i + 1));
        }
        TestModules.LOG.clear();
        sm.stop();
        idle();
        // Servers are destroyed in reverse start order; substring(7) drops "create ", whose length
        // is 7.
        assertEquals(Arrays.asList("destroy " + started.get(2).substring(7),
                "destroy " + started.get(0).substring(7)), TestModules.LOG);
        // After a stop the lookup no longer holds ModuleServer.
        assertNull(platform.getLookup().removeServer(SERVER, null));
        // the order survives a stop
        TestModules.LOG.clear();
        sm.start();
        idle();
        // A restart is expected to repeat the first start order exactly.
        assertEquals(started, TestModules.LOG);
        // This call also removes the running ModuleServer from the lookup.
        assertNotNull(platform.getLookup().removeServer(SERVER, null));

        // a global mask without bit 4 keeps ModuleServer (permission 4) from starting
        RuntimeEnvironment.getApplication().getSharedPreferences("at_system_properties",
                Context.MODE_PRIVATE).edit().putString("at_permisssion", "3").commit();
        // The mask is stored before load, so the new platform is built with mask 3 in the shared
        // preferences.
        platform = load(ModuleApp.class.getName(), TestModules.AppA.class.getName());
        TestModules.LOG.clear();
        sm.start();
        idle();
        assertEquals(Arrays.asList("create SrvA", "start SrvA"), TestModules.LOG);
        assertNull(platform.getLookup().removeServer(SERVER, null));
    }

    @Test
    public void lookupMakesAndRemovesServers() {
        ModulePlatform.ServiceLookup lookup = ModulePlatform.getInstance().getLookup();
        // The first lookup by name makes a ModuleServer; the lookups by intent below are expected
        // to return that same instance.
        Server server = lookup.getServer(SERVER, null);
        assertTrue(server instanceof ModuleServer);
        assertSame(server, lookup.getServer(null, new Intent("action.2")));
        assertSame(server, lookup.removeServer(null, new Intent("action.1")));
        // Once removed, the name finds nothing to remove, and the next getServer builds a new
        // instance.
        assertNull(lookup.removeServer(SERVER, null));
        assertNotSame(server, lookup.getServer(SERVER, null));
    }

    public interface Echo {
        String echo(String s);
    }

    @Test
    public void servicesAreFoundByType() {
        ServiceManager sm = AtEnvironment.getServiceManager();
        assertTrue(AtEnvironment.getServerController() instanceof ServerBootstrap.ServerController);

        // Asked for before any factory is registered, the returned handle answers null instead of
        // failing.
        Echo early = sm.getService(Echo.class);
        assertNull(early.echo("a"));
        sm.registerService(Echo.class, new ServiceManager.ServiceFactory<Echo>() {
            @Override
            public Echo create(ServiceManager serviceManager) {
                return new Echo() {
                    @Override
                    public String echo(String s) {
                        if (s.isEmpty()) {
                            throw new IllegalArgumentException("nothing to echo");
                        }
                        return s + s;
                    }
                };
            }
        });
        // The early handle reaches the service registered later, so getService need not be called
        // again after registration.
        assertEquals("aa", early.echo("a"));
        assertEquals("bb", sm.getService(Echo.class).echo("b"));
        try {
            // The service's IllegalArgumentException is expected to reach the caller as that type,
            // not wrapped.
            early.echo("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
