package app.nearby;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the device-info class a BaseDeviceWrapper subclass wraps. BaseDeviceWrapper.newDevice reads
 * it at run time to pick the wrapper for a given device info.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DevClassAnnotation {
    String devClass();
}
