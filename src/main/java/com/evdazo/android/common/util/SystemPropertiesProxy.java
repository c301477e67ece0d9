package com.evdazo.android.common.util;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Static helpers that reach the hidden android.os.SystemProperties class through reflection, so
 * callers need no platform-internal API at compile time.
 */
public class SystemPropertiesProxy {
    private SystemPropertiesProxy() {

    }
    /**
     * Get the value for the given key.
     * @return an empty string if the key isn't found
     */
    public static String get(Context context, String key) throws IllegalArgumentException {
            // Starts empty so every failure path below returns "" rather than null.
            String ret = "";
            try {
                ClassLoader cl = context.getClassLoader();
                // Loaded through the context's class loader by name; if the class or method is
                // absent, the generic catch turns that into the empty-string result.
                Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
                //Parameters Types
                @SuppressWarnings("rawtypes")
                Class[] paramTypes = { String.class };
                Method get = SystemProperties.getMethod("get", paramTypes);
                //Parameters
                Object[] params = { new String(key) };
                // The target is static, so the receiver passed to invoke is ignored; the Class
                // object is given only as a placeholder.
                ret = (String)get.invoke(SystemProperties, params);
            } catch(IllegalArgumentException iAE) {
                // IllegalArgumentException is rethrown so callers still see bad arguments, while
                // every other reflective failure is swallowed.
                throw iAE;
            }
            catch (Exception e) {
                ret = "";
            }
            return ret;
    }

    /**
     * Get the value for the given key.
     * @return def if the key isn't found or the lookup fails
     */
    public static String get(Context context, String key, String def) throws IllegalArgumentException {
            // Seeded with def so that def is returned both when the key is missing and when
            // reflection fails.
            String ret = def;

            try {
                ClassLoader cl = context.getClassLoader();
                Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
                //Parameters Types
                @SuppressWarnings("rawtypes")
                Class[] paramTypes= { String.class, String.class };
                Method get = SystemProperties.getMethod("get", paramTypes);
                //Parameters
                Object[] params = { new String(key), new String(def) };
                // A null key or def makes new String(...) throw NullPointerException, which the
                // generic catch turns into returning def.
                ret = (String)get.invoke(SystemProperties, params);
            }  catch(IllegalArgumentException IAE) {
                throw IAE;
            }
            catch (Exception e) {
                ret = def;
            }
            return ret;
    }

    /**
     * Get the value for the given key, and return as an integer.
     * @param key the key to lookup
     * @param def a default value to return
     * @return the key parsed as an integer, or def if the key isn't found or
     *         cannot be parsed
     */
    public static Integer getInt(Context context, String key, int def) throws IllegalArgumentException {
        // Autoboxed from def, so the result is never null on the fallback path.
        Integer ret = def;

        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = { String.class, int.class };
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //Parameters
            Object[] params = { key, def };
            // The boxed def in params is unboxed by reflection to match the int.class parameter.
            ret = (Integer)getInt.invoke(SystemProperties, params);
        } catch(IllegalArgumentException IAE) {
            throw IAE;
        }
        catch (Exception e) {
            ret = def;
        }
        return ret;
    }

    /**
     * Get the value for the given key, and return as a long.
     * @param key the key to lookup
     * @param def a default value to return
     * @return the key parsed as a long, or def if the key isn't found or cannot
     *         be parsed
     */
    public static Long getLong(Context context, String key, long def) throws IllegalArgumentException {
            Long ret = def;
            try {
                ClassLoader cl = context.getClassLoader();
                Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
                //Parameters Types
                @SuppressWarnings("rawtypes")
                Class[] paramTypes = { String.class, long.class };
                Method getLong = SystemProperties.getMethod("getLong", paramTypes);
                //Parameters
                Object[] params = { new String(key), def };
                // A null key fails in new String(key) above and ends in def, never in a null
                // result.
                ret = (Long)getLong.invoke(SystemProperties, params);
            }  catch(IllegalArgumentException IAE) {
                throw IAE;
            }
            catch (Exception e) {
                ret = def;
            }
            return ret;
    }

    /**
     * Get the value for the given key, returned as a boolean.
     * @param key the key to lookup
     * @param def a default value to return
     * @return the key parsed as a boolean, or def if the key isn't found or is
     *         not able to be parsed as a boolean.
     */
    public static Boolean getBoolean(Context context, String key, boolean def) throws IllegalArgumentException {
            Boolean ret = def;
            try {
                ClassLoader cl = context.getClassLoader();
                Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
                //Parameters Types
                @SuppressWarnings("rawtypes")
                Class[] paramTypes = { String.class, boolean.class };
                Method getBoolean = SystemProperties.getMethod("getBoolean", paramTypes);
                //Parameters
                Object[] params = { new String(key), def };
                // The result is cast to Boolean; the boolean.class signature must match the hidden
                // method exactly or getMethod throws and def is used.
                ret = (Boolean)getBoolean.invoke(SystemProperties, params);
            }  catch(IllegalArgumentException IAE) {
                throw IAE;
            }
            catch (Exception e) {
            ret = def;
            }
        return ret;
    }

    /**
     * Reflective access to the hidden method android.os.SystemProperties#set.<br>
     * Nothing is set if /system/app/Settings.apk cannot be opened.
     * @param context
     * @param key SystemProperty
     * @param value the value to set
     */
    public static void set(Context context, String key, String value) throws IllegalArgumentException {
        try {
            // Opening this file acts as a gate: if it throws, the catch below swallows it and set
            // is never reached.
            new DexFile(new File("/system/app/Settings.apk"));
            // The returned loader is unused; the class below is resolved with Class.forName
            // instead.
            context.getClassLoader();
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = String.class;
            Method set = SystemProperties.getMethod("set", typeArgs);
            Object[] valueArgs = new Object[2];
            valueArgs[0] = new String(key);
            valueArgs[1] = new String(value);
            // Any failure other than IllegalArgumentException, including a denied write, is
            // silently ignored, so callers get no signal that the property was not set.
            set.invoke(SystemProperties, valueArgs);
        }  catch(IllegalArgumentException IAE) {
            throw IAE;
        } catch (Exception e) {
        }
    }
}
