/*
 * Loads a set of application modules, resolves their dependencies and permissions, and configures
 * them in dependency order. create runs loadApplicationsLocked on the calling thread, which
 * instantiates each module there and then parses it on a pool thread. Each parse records alias and
 * action classes, a permission and a service-name binding, then counts down parseLatch. A separate
 * thread waits on that latch, builds the dependency graph, applies permission flags and releases
 * ready. The calling thread blocks in traverse until ready opens and then configures each module,
 * so create returns only after parsing and resolution end.
 */
package cm.android.atmodule.core;

import android.content.ComponentName;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TimingLogger;

import cm.android.atmodule.dependency.DependencyChecker;
import cm.android.atmodule.dependency.DependencyGraph;
import cm.android.atmodule.dependency.DependencyNode;
import cm.android.atmodule.dependency.NodePermissions;
import cm.android.atmodule.module.ModuleConfig;
import cm.android.atmodule.module.Server;
import cm.android.atmodule.server.ModuleParser;
import cm.android.atmodule.util.AtLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ModuleLoader {
    /**
     * Shared by the creating, parsing and waiting threads; each phase adds a split here, and the
     * waiting thread dumps it.
     */
    private TimingLogger timing = null;
    private ServiceManager serviceManager;
    private final ExecutorService executor = createExecutor();
    /**
     * Holds one ModuleParser per key, created on first request by getModuleRecord; keys are module
     * names from the app list or names of bound classes.
     */
    private volatile Map<String, ModuleParser> modules = new HashMap<>();
    private final DependencyLoader dependencyLoader = new DependencyLoader();
    /**
     * Maps alias to class and is filled by each module parse; access is guarded by locking the map
     * itself.
     */
    private final Map<String, Class> aliasToClass = new HashMap<>();
    /**
     * Maps intent action to class for resolveAlias; it is filled and guarded like aliasToClass.
     */
    private final Map<String, Class> actionToClass = new HashMap<>();

    private void initWith(ServiceManager serviceManager, String[] applications) {
        this.serviceManager = serviceManager;
        loadApps(applications);
    }

    private ModuleLoader() {
        timing = AtLog.createTimingLogger("ATClassLoader");
    }

    public static ModuleLoader create(ServiceManager serviceManager, String[] applications) {
        ModuleLoader loader = new ModuleLoader();
        loader.initWith(serviceManager, applications);
        return loader;
    }

    private static ExecutorService createExecutor() {
        // No core threads and up to 50 workers. With a SynchronousQueue nothing is queued: a
        // submit needs an idle or a new thread, and while 50 are busy the task runs on the
        // submitting thread, so every module is still parsed. Idle threads exit after 5 seconds.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(0, 50, 5,
                TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "ATClassLoader.parse");
            }
        }, new ThreadPoolExecutor.CallerRunsPolicy());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * Synchronized on the loader, so concurrent parse tasks asking for the same key share one
     * record instead of each creating its own.
     */
    private final synchronized ModuleParser getModuleRecord(String key) {
        ModuleParser record = modules.get(key);
        if (record == null) {
            record = new ModuleParser();
            modules.put(key, record);
        }
        return record;
    }

    private void loadApps(String[] applications) {
        loadApplicationsLocked(applications);
    }

    private void loadApplicationsLocked(String[] applications) {
        // Both maps are emptied before any parse task starts, so their entries come only from this
        // load.
        synchronized (aliasToClass) {
            aliasToClass.clear();
        }

        synchronized (actionToClass) {
            actionToClass.clear();
        }

        // Resolves an empty set on this thread, so calls that wait for resolution return at once.
        if (applications == null) {
            AtLog.getLogger().error("loadApplicationsLocked:apps == null");
            dependencyLoader.parseDependencies();
            return;
        }
        AtLog.getLogger().info("loadApplicationsLocked:apps.length = {},apps = {}", applications.length, Arrays.asList(applications));
        //解析模块配置
        dependencyLoader.startParse(applications.length);
        // The latch was sized to the array length, and each entry counts down exactly once: in
        // makeApp when the module can't be created, otherwise when its parse task ends.
        for (String app : applications)
            makeApp(app);

        timing.addSplit("tree:begin");
        // Blocks until dependency resolution ends, then visits the modules in graph order; a
        // module whose application can't be loaded is logged and skipped.
        traverse(new AliasVisitor() {

            @Override
            public void visit(String alias, Class appClass) {
                ModuleConfig atApplication = createModule(appClass.getName());
                if (atApplication != null)
                    atApplication.configure(serviceManager);
                else
                    AtLog.getLogger().error("tree error:atApplication = null,alias = {},appClass = {}", alias, appClass);
            }
        });

        timing.addSplit("tree:end");

        startWaitThread();
    }

    // waits for parsing and dependency resolution, then dumps the timing log
    private void startWaitThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                dependencyLoader.awaitLatch(dependencyLoader.parseLatch);
                dependencyLoader.awaitLatch(dependencyLoader.ready);
                timing.addSplit("CountDownLatch:end");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ignored) {
                }
                timing.dumpToLog();
            }
        }).start();
    }

    private void makeApp(String app) {
        ModuleConfig atApplication = null;
        try {
            // createModule runs on this thread and may throw; an exception is logged and treated
            // like a null result.
            atApplication = createModule(app);
        } catch (Exception e) {
            AtLog.getLogger().error("makeApp(" + app + ") = null", e);
        }

        if (atApplication == null) {
            // Counts the module as parsed anyway, so the dependency thread is not left waiting for
            // it.
            dependencyLoader.markParsed();
            AtLog.getLogger().error("application = null,app = {}", app);
            return;
        }

        preParseModule(app);
    }

    private ModuleConfig createModule(String app) {
        ModuleParser record = getModuleRecord(app);
        return record.loadApplication(app);
    }

    public Class getClassByAlias(String name) {
        return aliasToClass.get(name);
    }

    private Class<Server> getClassByAction(String action) {
        return actionToClass.get(action);
    }

    /**
     * An explicit service name wins. Otherwise an intent whose action maps to a parsed class gives
     * that class's name, falling back to the intent's component class name, or null when there is
     * neither. For example, action "x" mapped to a.B with component c.D gives "a.B".
     */
    public String resolveAlias(String serviceName, Intent intent) {
        if (!TextUtils.isEmpty(serviceName))
            return serviceName;
        if (intent == null) return null;
        ComponentName componentName = intent.getComponent();
        String aliasByClass = componentName != null ? componentName.getClassName() : null;
        Class<Server> classByAction = getClassByAction(intent.getAction());
        return classByAction != null ? classByAction.getName() : aliasByClass;
    }

    public void traverse(AliasVisitor visitor) {
        dependencyLoader.traverse(visitor);
    }

    public void traverseReverse(AliasVisitor visitor) {
        dependencyLoader.traverseReverse(visitor);
    }

    /**
     * True only when the alias maps to a class whose module service name holds permission; it
     * doesn't wait for resolution.
     */
    public boolean isLoaded(String name) {
        return dependencyLoader.isResolved(name);
    }

    public Class getModuleClass(String name, long priority) {
        // Blocks until dependency resolution has finished. A name that no module bound gives null.
        Class aClass = dependencyLoader.findClass(name);
        if (aClass == null) return null;
        // The bound class's name keys the record, which picks the server class for the given
        // priority.
        ModuleParser record = getModuleRecord(aClass.getName());
        return record.getServerClass(priority);
    }

    public interface AliasVisitor {
        void visit(String alias, Class aClass);
    }

    private void preParseModule(final String moduleName) {
        // Each task maps its aliases and actions and records the permission of the server class at
        // priority 90L. It then binds the module's service name to its application class. Any
        // failure is logged, and the finally block counts the module down either way.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ModuleParser record = getModuleRecord(moduleName);
                    record.parse(serviceManager.getApplication());

                    synchronized (aliasToClass) {
                        aliasToClass.putAll(record.getServiceClasses());
                    }

                    synchronized (actionToClass) {
                        actionToClass.putAll(record.getIntentNames());
                    }
                    AtPermission.setPermission(record.getServerClass(90L).getName(), record.getPermission());
                    // bind throws on an empty service name; the catch below logs it, and the
                    // module stays unbound.
                    dependencyLoader.bind(record.getServiceName(), record.loadAppClass(moduleName));
                } catch (Exception e) {
                    AtLog.getLogger().error("asyncPreParseModule:error:" + moduleName, e);
                } finally {
                    dependencyLoader.markParsed();
                }
            }
        });
    }

    /**
     * Owns the bound classes, the dependency graph and the permission flags. It also holds two
     * latches: parseLatch counts modules not yet parsed, and ready opens once after resolution.
     * Readers of the graph or of the bound classes wait on ready first.
     */
    private class DependencyLoader {
        /**
         * Maps service name to application class and is guarded by this DependencyLoader's lock; a
         * repeated name keeps the last class bound.
         */
        private final Map<String, Class> classes = new HashMap<>();

        private CountDownLatch parseLatch;
        private final CountDownLatch ready = new CountDownLatch(1);

        private DependencyGraph<String> graph = new DependencyGraph<>();
        private NodePermissions<String> resolver = new NodePermissions<>(graph);

        private DependencyChecker<String> checker = new DependencyChecker<>(graph);

        void startParse(int applications) {
            // Must run before any markParsed call, since markParsed counts this latch down; the
            // resolution thread starts now and waits on it.
            parseLatch = new CountDownLatch(applications);
            startParseThread();
        }

        void markParsed() {
            parseLatch.countDown();
        }

        synchronized void bind(String alias, Class aClass) {
            if (TextUtils.isEmpty(alias)) {
                AtLog.getLogger().error("DependencyLoader.bind error:alias  = " + alias);
                throw new IllegalArgumentException("DependencyLoader.bind error:alias  = " + alias);
            }
            classes.put(alias, aClass);
        }

        private synchronized Map<String, Boolean> checkFlags() {
            Map<String, Boolean> flags = new HashMap<>();

            Collection<Class> values = classes.values();
            long callerCapability = AtPermission.getGlobalPermissions();
            for (Class aClass : values) {
                ModuleParser record = getModuleRecord(aClass.getName());
                long atPermission = record.getPermission();
                // A module is permitted when every bit of its permission is among the global ones.
                // With 0b0101 required and 0b0111 held, the AND gives 0b0101 and the result is
                // true; with 0b0011 held it gives 0b0001 and false. A permission of 0 is always
                // permitted.
                boolean permitted = (atPermission & callerCapability) == atPermission;
                flags.put(record.getServiceName(), permitted);
            }
            return flags;
        }

        void applyFlags() {
            Map<String, Boolean> flags = checkFlags();
            resolver.setPermissions(flags);
        }

        boolean isResolved(String alias){
            Class aClass = aliasToClass.get(alias);
            if (aClass == null) return false;

            ModuleParser record = getModuleRecord(aClass.getName());
            if (record == null) return false;

            String serviceName = record.getServiceName();
            return resolver.hasPermission(serviceName);
        }
        void startParseThread() {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AtLog.getLogger().info("parseDependency:begin");
                    awaitLatch(parseLatch);
                    // parseDependencies applies the flags once the graph exists.
                    parseDependencies();
                    AtLog.getLogger().info("parseDependency:end");
                }
            }, "ATModule-Thread-parseDependency");

            thread.start();
        }

        private synchronized void parseDependencies() {
            timing.addSplit("DependencyLoader:parseDependency:begin");
            // A second call returns at once, so the graph is built only once per loader.
            if (ready.getCount() == 0) return;

            try {
                Set<String> aliases = classes.keySet();
                // Every bound service name becomes a node, and each intent action of a module then
                // adds an edge from that module's service name to the action.
                graph.addNodes(aliases.toArray(new String[aliases.size()]));

                DependencyGraph<String>.DependencyBuilder builder = graph.builder();
                Collection<Class> moduleClasses = classes.values();
                for (Class aClass : moduleClasses) {
                    ModuleParser record = getModuleRecord(aClass.getName());
                    String[] intentActions = record.getIntentActions();
                    for (String action : intentActions)
                        builder.addEdge(record.getServiceName(), action);
                }

                builder.build();
                checker.check();
                // Before ready is released, so isLoaded after create sees the flags.
                applyFlags();
            } finally {
                // Released even when building or checking fails, so waiters in traverse, findClass
                // and the timing thread still go on.
                ready.countDown();
                timing.addSplit("DependencyLoader:parseDependency:end");
            }
        }

        /**
         * A null latch counts as open. An interrupt is logged and the wait resumes, so only the
         * count reaching zero ends it.
         */
        private void awaitLatch(CountDownLatch latch) {
            if (latch == null) return;

            while (latch.getCount() != 0) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    AtLog.getLogger().info(e.getMessage(), e);
                }
            }
        }

        private List<DependencyNode<String>> getNodes() {
            awaitLatch(ready);
            // A copy: traverseReverse reverses it in place, which must not reorder the graph.
            return new ArrayList<>(graph.getNodes());
        }

        /**
         * Keyed by service name, and blocks until resolution has finished.
         */
        public synchronized Class findClass(String name) {
            awaitLatch(ready);
            return classes.get(name);
        }

        void traverse(AliasVisitor visitor) {
            List<DependencyNode<String>> nodes = getNodes();
            for (DependencyNode<String> node : nodes) {
                String alias = node.getValue();
                Class aClass = dependencyLoader.findClass(alias);

                if (aClass == null) {
                    AtLog.getLogger().error("alias = {},app = null", alias);
                    continue;
                }

                visitor.visit(alias, aClass);
            }
        }

        void traverseReverse(AliasVisitor visitor) {
            List<DependencyNode<String>> nodes = getNodes();
            // Visits the same nodes as traverse, in the opposite order.
            Collections.reverse(nodes);
            for (DependencyNode<String> node : nodes) {
                String alias = node.getValue();
                Class aClass = dependencyLoader.findClass(alias);

                if (aClass == null) {
                    AtLog.getLogger().error("alias = {},app = null", alias);
                    continue;
                }

                visitor.visit(alias, aClass);
            }
        }
    }
}
