package com.paypal.manticore;

import android.content.Context;

import com.eclipsesource.v8.V8Object;

/**
 * A class representing an interface which is backed by a javascript object.
 */
public class JsBackedObject {

    /**
     * Shared by all instances. It is replaced on each createManticoreEngine call.
     */
    static ManticoreEngine engine;
    V8Object impl;

    protected JsBackedObject() {}

    protected JsBackedObject(V8Object impl) {
        this.impl = impl;
    }

    /**
     * Create the shared ManticoreEngine with a default type converter and, if given,
     * load the script source into it.
     * @param context your Android context
     * @param source script to load, or null
     */
    public static void createManticoreEngine(Context context, String source) {
        ManticoreEngine engine = new ManticoreEngine(context);
        engine.setConverter(new DefaultTypeConverter(engine));
        if (source != null) {
            engine.loadScript(source);
        }
        // Published only after setup. If loadScript throws, the previous engine is kept.
        JsBackedObject.engine = engine;
    }

    public static ManticoreEngine getEngine(){
        // Null until createManticoreEngine has run.
        return engine;
    }
}
