/*
 * Reads Android system properties by reflection on android.os.SystemProperties and logs a class's
 * public member names. getProperties looks up the class, resolves its get(String, String) method
 * and invokes it, so any reflection failure prints a stack trace and returns the caller's default.
 * printMethod is a separate aid that lists the public methods and fields of any class under one
 * log tag.
 */
package com.common;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertiesUtils {
    private final static String TAG = "XXX";
    
    /**
     * 反射获取 android.os.SystemProperties 类
     */
    private static Class<?> createClassObject() throws ClassNotFoundException{
    	return Class.forName("android.os.SystemProperties");
    }
    
    /**
     * 根据键获取系统属性值
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getProperties(String key, String defaultValue) {  
    	String value = defaultValue;    
	    try {
	    	Class<?> cls = createClassObject();
	        Method hideMethod = cls.getMethod("get",new Class[]{String.class, String.class});
	        // Because get is static, the receiver argument plays no part; a null default is sent
	        // as "", though a failure still returns the original null.
	        value = (String)hideMethod.invoke(cls, key, defaultValue == null ? "" : defaultValue); 
	    } catch (SecurityException e) {
	        e.printStackTrace();
	    } catch (NoSuchMethodException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (InvocationTargetException e) {
	        e.printStackTrace();
	    }  catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    }
	    return value; 
    }
    
    /**
     * 如果你不知道通过反射后得到的类, 有哪些Method时, 可以调用该方法, 让他打印所有Method
     * @param cls
     */
    public static void printMethod(Class<?> cls) {
        Log.e(TAG, "--------printMethod-------");
        // getMethods and getFields return only public members, inherited ones included, each
        // logged at error level.
        Method[] methods = cls.getMethods();
        for(int i=0; i<methods.length; i++) {
        	Log.e(TAG, methods[i].getName());
        }
        Log.e(TAG, "--------print static var-------");
        Field[] fields = cls.getFields();
        for(int i=0; i<fields.length; i++) {
        	Log.e(TAG, fields[i].getName());
        }
    }
}
