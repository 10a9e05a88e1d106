/*
 * Converter factory that turns a response body into a JsonBean when the requested type calls for
 * it. HttpHelper registers it first, so it is consulted before any other factory.
 */
package com.brinotec.base.net;

import com.brinotec.base.bean.JsonBean;

import java.lang.reflect.Type;

public class JsonBeanConvertFactory extends Converter.ConvertFactory {


    public static JsonBeanConvertFactory create() {
        return new JsonBeanConvertFactory();
    }

    @Override
    Converter responseConverter(Type type) {
        // Returns null for other types so that findConverter moves on to the next factory.
        if (Converter.isNeededType(type, JsonBean.class)) {
            return new JsonBeanConverter();
        }
        return null;
    }

    private JsonBeanConvertFactory() {
    }

    static class JsonBeanConverter extends Converter<JsonBean> {

        @Override
        JsonBean convertResponse(String response) {
            return new JsonBean(response);
        }
    }
}
