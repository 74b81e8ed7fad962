package app.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.debug.AppUtils;

/**
 * Calls a public method by name on an object whose class may itself be private (a binder Proxy
 * class), as ONetAdvManager does to forward advertise events to an app's callback.
 */
public final class ListViewWrapperNames {
    private static final String TAG = "ListViewWrapperNames";

    private ListViewWrapperNames() {
    }

    /**
     * Returns the method's result, or null when the target is null or has no accessible method of
     * that name and parameter types. An exception thrown by the method itself is passed on.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args)
            throws InvocationTargetException {
        if (target == null) {
            AppUtils.logError(TAG, "invokeMethod() target is null, method=" + methodName);
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            // The declaring class can be private even though the method is public.
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            AppUtils.logError(TAG, "invokeMethod() " + methodName + " failed, e=" + e);
            return null;
        }
    }
}
