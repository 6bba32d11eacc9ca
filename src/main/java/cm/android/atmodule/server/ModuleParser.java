/*
 * Reads the ATModule annotation on a module's application class and records what it declares: a
 * service name, intent actions, server classes keyed by priority, provider classes and
 * intent-action-to-class mappings. A caller first sets the class through loadAppClass or
 * loadApplication, then calls parse. The getters block on a one-count latch until parse has
 * finished, whether it succeeded, found no annotation or threw. The maps are filled only during
 * parse and read afterwards, and the two map getters return copies.
 */
package cm.android.atmodule.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import cm.android.atmodule.annotation.ATIntentFilter;
import cm.android.atmodule.annotation.ATModule;
import cm.android.atmodule.annotation.ATPermission;
import cm.android.atmodule.annotation.ATPriority;
import cm.android.atmodule.module.ClassRegistry;
import cm.android.atmodule.module.ModuleConfig;
import cm.android.atmodule.module.Server;
import cm.android.atmodule.util.AtLog;
import cm.android.atmodule.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 解析ATModule注解
 */
public final class ModuleParser {
  /**
   * Set by loadAppClass, or replaced by the concrete class of the instance that loadApplication
   * creates; parse reads its annotation, so one of them has to run first.
   */
  private Class appClass;
  /**
   * Stays 1 unless the server class carries ATPermission, in which case parseServer overwrites it.
   */
  private Long permission = 1L;
  private ModuleConfig application;
  private String serviceName;
  private String[] intentActions;
  /**
   * Keyed by ATPriority value, or 90 when absent; if the base server and the server share a
   * priority, the later put from parseServer wins.
   */
  private final LongSparseArray<Class<Server>> serverClasses = new LongSparseArray<>();
  private final Map<String, Class<ClassRegistry>> providers = new HashMap<>();
  /**
   * Maps each server, base server and provider class name to the application class that declared
   * it.
   */
  private final Map<String, Class> serviceClasses = new HashMap<>();
  /**
   * Maps resolved intent action strings to the declaring server class; a duplicate action keeps
   * the class registered last.
   */
  private final Map<String, Class> intentNames = new HashMap<>();

  /**
   * Counted down on the missing-annotation path and in parse's finally block; getters wait on it,
   * and a later parse call returns at once.
   */
  private final CountDownLatch parsedLatch = new CountDownLatch(1);

  /**
   * Caches the first class that loads, so later calls return it whatever name they pass; a failed
   * load is logged and leaves the cache empty, so a later call can retry.
   */
  public Class loadAppClass(String className) {
    if (appClass != null) return appClass;
    Class app = CommonUtils.loadClass(className);
    if (app != null) {
      appClass = app;
      return app;
    }
    AtLog.getLogger().error("atAppClass = null,appClass = {}", className);
    return null;
  }

  /**
   * Caches the first instance created and points appClass at its concrete class; a failed creation
   * is logged and returns null.
   */
  public ModuleConfig loadApplication(String clazzName) {
    if (application != null) return application;
    ModuleConfig app = CommonUtils.newInstance(clazzName);
    if (app != null) {
      application = app;
      appClass = application.getClass();
      return application;
    }
    AtLog.getLogger().error("makeApplication:atApplication = null,appClass = {}", clazzName);
    return null;
  }

  /**
   * Steps run in order: service name, actions from getValues, base server, server, providers. An
   * exception skips the remaining steps but is logged and the latch is still released, so getters
   * see whatever was recorded before it.
   */
  public void parse(Context context) {
    if (parsedLatch.getCount() == 0) return;
    ATModule atmodule = (ATModule) appClass.getAnnotation(ATModule.class);
    if (atmodule == null) {
      AtLog.getLogger().error("parseModule error:atmodule = null,atAppClass = {}", appClass);
      parsedLatch.countDown();
      return;
    }
    try {
      setServiceName(appClass, atmodule.alias());
      setIntentActions(appClass, application.getValues(context));
      parseBaseServer(atmodule, context);
      parseServer(atmodule, context);
      parseProviders(atmodule);
    } catch (Exception e) {
      AtLog.getLogger().error("parseModule error:atAppClass = " + appClass, e);
    } finally {
      AtLog.getLogger().debug("countDown:atAppClass = {}", appClass);
      parsedLatch.countDown();
    }
  }

  /**
   * Loops because an interrupt is only logged and the wait resumes, so the caller keeps waiting
   * until parse counts down.
   */
  private void awaitParsed() {
    while (parsedLatch.getCount() != 0) {
      try {
        parsedLatch.await();
      } catch (InterruptedException e) {
        AtLog.getLogger().info(e.getMessage(), e);
      }
    }
  }

  public Map<String, Class> getServiceClasses() {
    awaitParsed();
    return new HashMap<>(serviceClasses);
  }

  public Map<String, Class> getIntentNames() {
    awaitParsed();
    return new HashMap<>(intentNames);
  }

  public Long getPermission() {
    awaitParsed();
    return permission;
  }

  public String getServiceName() {
    awaitParsed();
    return serviceName;
  }

  public String[] getIntentActions() {
    awaitParsed();
    // A null array becomes an empty one; otherwise the stored array itself is returned.
    if (intentActions == null) return new String[0];
    return intentActions;
  }

  public Class getServerClass(long priority) {
    awaitParsed();
    Class<Server> server = serverClasses.get(priority);
    // Returns Void.class rather than null when nothing is registered at that priority.
    return server == null ? Void.class : server;
  }

  private long readPriority(Class clazz) {
    ATPriority annotation = (ATPriority) clazz.getAnnotation(ATPriority.class);
    // 90 is the default priority when the class has no ATPriority.
    if (annotation == null) return 90;
    return annotation.value();
  }

  private long readPermission(Class clazz) {
    ATPermission annotation = (ATPermission) clazz.getAnnotation(ATPermission.class);
    if (annotation == null) return 1;
    return annotation.value();
  }

  private String[] readIntentActions(Class clazz) {
    ATIntentFilter annotation = (ATIntentFilter) clazz.getAnnotation(ATIntentFilter.class);
    if (annotation == null) return new String[0];
    return annotation.action();
  }

  /**
   * Unlike parseBaseServer, this also sets permission from the server class's ATPermission, or 1
   * when absent.
   */
  @SuppressWarnings("unchecked") void parseServer(ATModule atmodule, Context context) {
    Class clazz = atmodule.server();
    if (!CommonUtils.isNotVoidClass(clazz)) return;
    permission = readPermission(clazz);
    long priority = readPriority(clazz);
    serverClasses.put(priority, clazz);
    serviceClasses.put(clazz.getName(), appClass);

    String[] actions = readIntentActions(clazz);
    for (String action : actions) {
      registerIntentName(context.getPackageName(), action, clazz);
    }
  }

  private void registerIntentName(String pkg, String action, Class clazz) {
    // Substitute the package name for the ${applicationId} placeholder
    String resolvedAction;
    // Only a leading placeholder triggers substitution, and replace then swaps every occurrence:
    // "${applicationId}.START" with package "my.pkg" becomes "my.pkg.START".
    if (action.startsWith("${applicationId}")) {
      resolvedAction = action.replace("${applicationId}", pkg);
    } else {
      resolvedAction = action;
    }
    intentNames.put(resolvedAction, clazz);
  }

  @SuppressWarnings("unchecked") void parseBaseServer(ATModule atmodule, Context context) {
    Class clazz = atmodule.baseServer();
    if (!CommonUtils.isNotVoidClass(clazz)) return;
    long priority = readPriority(clazz);
    serverClasses.put(priority, clazz);
    serviceClasses.put(clazz.getName(), appClass);

    String[] actions = readIntentActions(clazz);
    for (String action : actions) {
      registerIntentName(context.getPackageName(), action, clazz);
    }
  }

  /**
   * Each provider is keyed by its class name, so listing the same class twice keeps one entry.
   */
  void parseProviders(ATModule atmodule) {
    //noinspection unchecked
    for (Class provider : atmodule.provider()) {
      providers.put(provider.getName(), provider);
      serviceClasses.put(provider.getName(), appClass);
    }
  }

  void setServiceName(Class clazz, String alias) {
    // A null or empty alias falls back to the full class name.
    serviceName = TextUtils.isEmpty(alias) ? clazz.getName() : alias;
  }

  void setIntentActions(Class clazz, String[] actions) {
    intentActions = actions;
  }
}
