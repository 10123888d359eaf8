/*
 * Creates and caches plugin objects by reflection. classNames maps a plugin key to a class name,
 * and ChannelConfig.loadXmlConfig fills it from component tags. createPlugin resolves a key to a
 * class name and returns the cached instance for that name, or builds one with the no-argument
 * constructor and caches it.
 */
package com.prirotor.nsdk;

import com.prirotor.nsdk.exception.NSdkException;
import com.prirotor.nsdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

final class PluginFactory {
    private static PluginFactory instance;
    private Logger logger = null;
    /**
     * Keyed by class name rather than plugin key, so two keys naming the same class share one
     * instance.
     */
    private Map<String, Object> instances = null;
    Map<String, String> classNames;

    private PluginFactory() {
        logger = Logger.getInstance();
        instances = new HashMap<String, Object>();
        classNames = new HashMap<String, String>();
    }

    public static PluginFactory getInstance() {
        if (instance == null) instance = new PluginFactory();
        return instance;
    }

    public boolean isSupported(String key) {
        return classNames == null ? false :classNames.containsKey(key);
    }

    private String getClassName(String key) {
        return isSupported(key) ? classNames.get(key) : null;
    }

    public Object createPlugin(String key) throws NSdkException {
        Object plugin = null;
        Class<?> componentClass = null;
        // An unsupported key is only logged and yields null.
        if (!isSupported(key)) logger.info("Not support plugin type:" + key);
        else {
            String name = "";
            try {
                name = getClassName(key);
                if (name != null) {
                    // A cached null entry is treated as absent, so that class is built again.
                    if (!instances.containsKey(name) || (instances.get(name) == null)) {
                        componentClass = Class.forName(name);
                        plugin = componentClass.getDeclaredConstructor().newInstance();
                        instances.put(name, plugin);
                    } else plugin = instances.get(name);
                }
            } catch (ClassNotFoundException e) {
                // A missing class is logged and gives null instead of an exception.
                logger.error("The class \"" + name + "\" not found:", e);
            } catch (Exception e) {
                throw new NSdkException(componentClass.getName() + " no such constructor():", e);
            }
        }
        return plugin;
    }
}
