// Stand-in for the JS engine library of the payment SDK (com.paypal.manticore): its Java/JS value converter.
package com.paypal.manticore;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JS engine library's value converter between Java and the engine's JS values:
 * decimals as the script's global {@code Decimal}, dates as JS {@code Date}, maps as plain JS
 * objects, lists element by element through the callbacks in {@link a}. Subclasses (the SDK's
 * RetailTypeConverter) add the SDK's own object types.
 */
public class DefaultTypeConverter {

    protected final ManticoreEngine engine;

    public DefaultTypeConverter(ManticoreEngine engine) {
        this.engine = engine;
    }

    /** The JS value for a Java object; null stays null. */
    public V8Object asJs(Object javaObject) {
        if (javaObject == null || javaObject instanceof V8Object) {
            return (V8Object) javaObject;
        }
        if (javaObject instanceof BigDecimal) {
            return asJsDecimal((BigDecimal) javaObject);
        }
        if (javaObject instanceof Date) {
            return asJsDate((Date) javaObject);
        }
        if (javaObject instanceof Map) {
            return asJsObject((Map<String, ? super Object>) javaObject);
        }
        throw new IllegalArgumentException("No JS form for " + javaObject.getClass().getName());
    }

    /** The Java value of a JS value; null and undefined give null. */
    public <T> T asNative(Object jsValue, Class<T> nativeClass) {
        if (jsValue == null || (jsValue instanceof V8Value && ((V8Value) jsValue).isUndefined())) {
            return null;
        }
        if (nativeClass == BigDecimal.class) {
            return nativeClass.cast(asNativeDecimal((V8Object) jsValue));
        }
        if (nativeClass == Date.class) {
            return nativeClass.cast(asNativeDate((V8Object) jsValue));
        }
        if (nativeClass == Integer.class && jsValue instanceof Number) {
            return nativeClass.cast(((Number) jsValue).intValue());
        }
        if (nativeClass == Double.class && jsValue instanceof Number) {
            return nativeClass.cast(((Number) jsValue).doubleValue());
        }
        if (nativeClass.isInstance(jsValue)) {
            return nativeClass.cast(jsValue);
        }
        throw new IllegalArgumentException("Cannot convert " + jsValue.getClass().getName() + " to " + nativeClass.getName());
    }

    public V8Object asJsDecimal(BigDecimal value) {
        if (value == null) {
            return null;
        }
        V8Array args = engine.createJsArray().push(value.toPlainString());
        try {
            return engine.createJsObject("Decimal", args);
        } finally {
            args.release();
        }
    }

    public BigDecimal asNativeDecimal(V8Object value) {
        if (value == null || value.isUndefined()) {
            return null;
        }
        V8Array args = engine.getEmptyArray();
        try {
            return new BigDecimal(value.executeStringFunction("toString", args));
        } finally {
            args.release();
        }
    }

    public V8Object asJsDate(Date value) {
        if (value == null) {
            return null;
        }
        V8Array args = engine.createJsArray().push((double) value.getTime());
        try {
            return engine.createJsObject("Date", args);
        } finally {
            args.release();
        }
    }

    public Date asNativeDate(V8Object value) {
        if (value == null || value.isUndefined()) {
            return null;
        }
        V8Array args = engine.getEmptyArray();
        try {
            return new Date((long) value.executeDoubleFunction("getTime", args));
        } finally {
            args.release();
        }
    }

    /** A plain JS object with one property per entry. */
    public V8Object asJsObject(Map<String, ? super Object> map) {
        if (map == null) {
            return null;
        }
        V8Object result = engine.createJsObject();
        for (Map.Entry<String, ? super Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                result.addNull(entry.getKey());
            } else if (value instanceof String) {
                result.add(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                result.add(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                result.add(entry.getKey(), (Integer) value);
            } else if (value instanceof Number && !(value instanceof BigDecimal)) {
                result.add(entry.getKey(), ((Number) value).doubleValue());
            } else {
                result.add(entry.getKey(), asJs(value));
            }
        }
        return result;
    }

    public <T> V8Array toJsArray(List<T> list, a.a_2<T> pusher) {
        if (list == null) {
            return null;
        }
        V8Array array = engine.createJsArray();
        for (T item : list) {
            pusher.push(array, item);
        }
        return array;
    }

    public <T> List<T> toNativeArray(V8Array array, a.b<T> converter) {
        if (array == null || array.isUndefined()) {
            return null;
        }
        List<T> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(converter.convert(array.get(i)));
        }
        return list;
    }
}
