/*
 * Turns a response body into an object of type T. Converters are handed out by ConvertFactory
 * instances registered with HttpHelper, each of which answers for the types it handles and null
 * for the rest.
 */
package com.brinotec.base.net;

import java.lang.reflect.Type;

public abstract class Converter<T> {

    abstract T convertResponse(String response) throws Exception;

    /**
     * True when type is clazz itself or a subclass of it, e.g. isNeededType(JsonBean.class,
     * JsonBean.class); any other type, including parameterized ones, gives false.
     */
    static boolean isNeededType(Type type, Class clazz) {
        return type instanceof Class && clazz.isAssignableFrom((Class) type);
    }

    public static abstract class ConvertFactory {
        abstract Converter responseConverter(Type type);
    }
}
