package org.ar.rtm;

/**
 * Helpers shared by the SDK's wrappers of the native engine.
 */
public class RtmSdkContext {

    /**
     * The constant of a result-code enum for a native code, through the enum's own swigToEnum;
     * null when the enum has no such code.
     */
    public static <E extends Enum<E>> E swigValueToEnumSafe(int swigValue, Class<E> enumType) {
        // swigToEnum is static, so invoke takes null. A missing method, or one that throws, gives
        // null instead of an exception.
        try {
            return enumType.cast(enumType.getMethod("swigToEnum", int.class).invoke(null, swigValue));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
