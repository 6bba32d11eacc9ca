/*
 * Rule-level tests for the module core. They cover the depth order of DependencyGraph, lookups
 * that must end on bad input or on a looper that has quit, how NodePermissions carries permission
 * down the edges, AtPermission mask checks, ModuleParser's placeholder and server choice, and the
 * key length limit of PropertyStore. Blocking calls run through within5s, so a hang fails the test
 * instead of stalling it.
 */
package cm.android.atmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import cm.android.atmodule.core.AtEnvironment;
import cm.android.atmodule.core.AtPermission;
import cm.android.atmodule.core.ModuleLoader;
import cm.android.atmodule.dependency.DependencyGraph;
import cm.android.atmodule.dependency.DependencyNode;
import cm.android.atmodule.dependency.NodePermissions;
import cm.android.atmodule.server.ModuleParser;
import cm.android.atmodule.server.PropertyStore;
import cm.android.atmodule.util.LooperExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtModuleRulesTest {

    /**
     * Always adds nodes A to D, then treats each two-letter string as an edge from its first
     * letter to its second; "AB" links A to B. build runs once, after all edges are added.
     */
    private static DependencyGraph<String> graph(String... edges) {
        DependencyGraph<String> graph = new DependencyGraph<>();
        graph.addNodes("A", "B", "C", "D");
        DependencyGraph<String>.DependencyBuilder builder = graph.builder();
        for (String edge : edges) {
            builder.addEdge(edge.substring(0, 1), edge.substring(1));
        }
        builder.build();
        return graph;
    }

    @Test
    public void graphSortsDeepestFirst() {
        // C is reached from A directly and through B: it takes the longer depth, 2
        List<String> order = new ArrayList<>();
        for (DependencyNode<String> node : graph("AC", "AB", "BC").getNodes()) {
            order.add(node.getValue());
        }
        // Depths are C 2, B 1, A 0 and D 0; A is expected before D, which has no edges.
        assertEquals(Arrays.asList("C", "B", "A", "D"), order);
    }

    /**
     * Reads alternating key and value arguments; the cast to V is unchecked, and an odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    private static <V> Map<String, V> map(Object... keysAndValues) {
        Map<String, V> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }

    /** Runs a call that has to end; it fails the test after five seconds. */
    private static <T> T within5s(Callable<T> call) throws Exception {
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try {
            // If the call is still running after five seconds, get throws TimeoutException, and
            // the test fails.
            return caller.submit(call).get(5, TimeUnit.SECONDS);
        } finally {
            // Interrupts a stuck call, so its thread does not outlive the test.
            caller.shutdownNow();
        }
    }

    @Test
    public void waitsEndWhenResolutionFails() throws Exception {
        // an edge to a value never added, and a loop below the root A
        assertEquals(4, (int) within5s(() -> graph("AX").getNodes().size()));
        // The loop between B and C must still finish building, with all four nodes.
        assertEquals(4, (int) within5s(() -> graph("AB", "BC", "CB").getNodes().size()));
        // a loader given no module list
        assertNull(within5s(() -> ModuleLoader.create(AtEnvironment.getServiceManager(), null)
                .getModuleClass("no.such.Module", 90L)));
    }

    @Test
    public void looperCallsEndWhenTheSupplierThrowsOrTheLooperHasQuit() throws Exception {
        HandlerThread thread = new HandlerThread("looper-test");
        thread.start();
        Looper looper = thread.getLooper();
        // runOnLooper hands back the supplier's value from the other thread.
        assertEquals("ok", within5s(() -> LooperExecutor.runOnLooper(looper, () -> "ok")));
        // A throwing supplier yields null instead of passing the exception on.
        assertNull(within5s(() -> LooperExecutor.<String>runOnLooper(looper, () -> {
            throw new IllegalStateException("supplier failed");
        })));
        thread.quit();
        // join waits until the thread has ended, so the looper has surely quit before the last
        // call.
        thread.join();
        // On a looper that has quit, the call returns null instead of waiting for ever.
        assertNull(within5s(() -> LooperExecutor.runOnLooper(looper, () -> "late")));
    }

    @Test
    public void permissionsFlowFromPermittedRoots() {
        NodePermissions<String> permissions = new NodePermissions<>(graph("AB", "BC"));
        // Only A is allowed, yet B and C, reached from A, are expected to pass; D has no edges and
        // stays denied.
        permissions.setPermissions(AtModuleRulesTest.<Boolean>map("A", true, "B", false, "C", false, "D", false));
        assertTrue(permissions.hasPermission("B"));
        assertTrue(permissions.hasPermission("C"));
        assertFalse(permissions.hasPermission("D"));

        permissions.setPermissions(AtModuleRulesTest.<Boolean>map("A", false, "B", true, "C", false, "D", false));
        // Permission does not flow back up: B's grant leaves A denied but reaches C.
        assertFalse(permissions.hasPermission("A"));
        assertTrue(permissions.hasPermission("C"));
    }

    @Test
    public void permissionRules() {
        // A mask of -1 denies even permission 0, while mask 0 is expected to allow permission 1.
        assertFalse(AtPermission.hasPermission(-1L, 0L));
        assertTrue(AtPermission.hasPermission(0L, 1L));
        // 6 & 4 is 4, so it passes; 6 & 8 is 0, so it fails.
        assertTrue(AtPermission.hasPermission(6L, 4L));
        assertFalse(AtPermission.hasPermission(6L, 8L));
        // 4 is ModuleServer's: its module was loaded under the default mask, so it passes
        assertTrue(AtPermission.hasPermission(3L, 4L));
        // A server name the loader does not know is allowed.
        assertTrue(AtPermission.hasPermission("no.such.Server"));
    }

    @Test
    public void parserSubstitutesApplicationIdAndServerWinsPriority() {
        ModuleParser parser = new ModuleParser();
        parser.loadApplication(TestModules.AppB.class.getName());
        parser.parse(RuntimeEnvironment.getApplication());
        // The leading ${applicationId} is replaced by the application id. The same placeholder
        // after "x." is expected to stay literal. Both actions map to SrvB.
        assertEquals(map("komect.aqb.mdmstu.parent.b", TestModules.SrvB.class,
                "x.${applicationId}", TestModules.SrvB.class), parser.getIntentNames());
        // AppB declares both Base and SrvB, and getServerClass is expected to return the server,
        // SrvB.
        assertSame(TestModules.SrvB.class, parser.getServerClass(90L));
        assertEquals(TestModules.AppB.class.getName(), parser.getServiceName());
    }

    @Test
    public void propertyKeysAreAtMost31Chars() {
        RuntimeEnvironment.getApplication().getSharedPreferences("at_system_properties",
                Context.MODE_PRIVATE).edit().putString("k", "12").putString("n", "x").commit();
        // "12" is read as 12, and the non-numeric "x" falls back to the default 5.
        assertEquals(12L, PropertyStore.getLong("k", 5L));
        assertEquals(5L, PropertyStore.getLong("n", 5L));
        // A key of 31 characters is accepted; the missing key gives the default "d".
        assertEquals("d", PropertyStore.getString("0123456789012345678901234567890", "d"));
        try {
            // A key of 32 characters is expected to throw IllegalArgumentException.
            PropertyStore.getString("01234567890123456789012345678901", "d");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
