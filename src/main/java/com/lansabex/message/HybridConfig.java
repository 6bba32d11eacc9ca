/*
 * Records which ChromeClient and HybridMessageThread implementation classes the hybrid layer
 * should use. ConfigBuilder collects explicit classes, and build fills each unset one by loading a
 * default implementation by name. A class that cannot be found leaves its slot null. DEFAULT is
 * made with the private constructor and never goes through build, so both of its classes are null.
 */
package com.lansabex.message;

public class HybridConfig {
    public static final HybridConfig DEFAULT = new HybridConfig();

    private Class<? extends ChromeClient> chromeClientClass;
    private Class<? extends HybridMessageThread> messageHandlerClass;

    private HybridConfig() {
    }

    /**
     * 获取WebChromeClient实现的具体类
     */
    public Class<? extends ChromeClient> getChromeClientClass() {
        return chromeClientClass;
    }

    /**
     * 获取消息处理器实现的具体类
     */
    public Class<? extends HybridMessageThread> getMessageHandlerClass() {
        return messageHandlerClass;
    }

    public static class ConfigBuilder {
        private Class<? extends ChromeClient> chromeClientClass;
        private Class<? extends HybridMessageThread> messageHandlerClass;

        public ConfigBuilder() {
        }

        public ConfigBuilder setMessageHandlerClass(Class<? extends HybridMessageThread> messageHandlerClass) {
            this.messageHandlerClass = messageHandlerClass;
            return this;
        }

        public ConfigBuilder setChromeClientClass(Class<? extends ChromeClient> chromeClientClass) {
            this.chromeClientClass = chromeClientClass;
            return this;
        }

        /**
         * 设置默认实现：
         * <p>
         * 1) chromeClient - AndroidWebChromeClient
         * 2) 消息处理器   - HybridMessageHandlerThreadImpl
         * <p>
         * 如果由开发者自己实现则可由setChromeClientClass() & setMessageHandlerClass设置覆盖
         */
        public HybridConfig build() {
            final HybridConfig hybridConfig = new HybridConfig();

            // The casts below are unchecked: nothing verifies at runtime that a class loaded by
            // name implements ChromeClient or extends HybridMessageThread.
            Class<?> clazz = null;
            if (this.chromeClientClass == null) {
                clazz = loadClass("com.devyok.web.android.AndroidWebChromeClient");
            } else {
                clazz = this.chromeClientClass;
            }
            hybridConfig.chromeClientClass = (Class<? extends ChromeClient>) clazz;

            clazz = null;
            if (this.messageHandlerClass == null) {
                clazz = loadClass("com.devyok.web.HybridMessageHandlerThreadImpl");
            } else {
                clazz = this.messageHandlerClass;
            }

            hybridConfig.messageHandlerClass = (Class<? extends HybridMessageThread>) clazz;
            return hybridConfig;
        }

        /**
         * 类加载，找不到时返回null
         */
        private Class<?> loadClass(String className) {
            Class<?> clazz = null;
            try {
                // Class.forName also initialises a class it finds, running its static initialisers
                // here; a missing class is only logged, and null is returned.
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            return clazz;
        }
    }

}
