// Stand-in for the JS engine library of the payment SDK (com.paypal.manticore): a plain engine over J2V8.
package com.paypal.manticore;

import android.content.Context;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the JS engine library the payment SDK's wrappers run on: a plain engine over J2V8.
 * One V8 runtime lives on one dedicated thread; every engine access goes through
 * {@link #getExecutor()}, which runs work on that thread (inline when already on it, so calls
 * nest). Decimals and dates cross as instances of the loaded script's global {@code Decimal}
 * (built from the decimal's string, read back with toString) and of JS {@code Date}.
 * Creating an engine loads J2V8's native library (Linux x86_64 only).
 */
public class ManticoreEngine {

    /** Builds {@code new this[name](...args)} for createJsObject(className, args). */
    private static final String CONSTRUCT_FN = "__manticoreConstruct";

    private final JsExecutor executor = new JsExecutor();
    private V8 v8;
    private DefaultTypeConverter converter;

    public ManticoreEngine(Context context) {
        executor.run(new Runnable() {
            @Override
            public void run() {
                v8 = V8.createV8Runtime();
                v8.executeVoidScript("function " + CONSTRUCT_FN + "(name, args) {"
                        + " var C = this[name];"
                        + " return new (Function.prototype.bind.apply(C, [null].concat(args || [])))(); }");
            }
        });
    }

    public void setConverter(DefaultTypeConverter converter) {
        this.converter = converter;
    }

    public DefaultTypeConverter getConverter() {
        return converter;
    }

    public JsExecutor getExecutor() {
        return executor;
    }

    public void loadScript(final String source) {
        executor.run(new Runnable() {
            @Override
            public void run() {
                v8.executeVoidScript(source);
            }
        });
    }

    public V8Object createJsObject() {
        return new V8Object(v8);
    }

    /** {@code new <className>(...args)} of a global JS class; args may be null. */
    public V8Object createJsObject(String className, V8Array args) {
        V8Array params = new V8Array(v8).push(className);
        if (args == null) {
            params.pushUndefined();
        } else {
            params.push(args);
        }
        try {
            return v8.executeObjectFunction(CONSTRUCT_FN, params);
        } finally {
            params.release();
        }
    }

    public V8Array createJsArray() {
        return new V8Array(v8);
    }

    public V8Array getEmptyArray() {
        return new V8Array(v8);
    }

    /** A global object, e.g. "JSON". */
    public V8Object getJsObject(String name) {
        return v8.getObject(name);
    }

    /** A global JS class (its constructor function), for calling its static functions. */
    public V8Object getJSClass(String name) {
        return v8.getObject(name);
    }

    /** A JS Error with the message, carrying code and domain as the SDK's error objects do. */
    public V8Object asJsError(String message, String code, String domain) {
        V8Array args = new V8Array(v8).push(message);
        V8Object error = createJsObject("Error", args);
        args.release();
        error.add("code", code);
        error.add("domain", domain);
        return error;
    }

    /** Runs engine work on the engine's one thread. */
    public static class JsExecutor {

        private final ExecutorService thread = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread jsThread = new Thread(runnable, "manticore-js");
                jsThread.setDaemon(true);
                return jsThread;
            }
        });
        private volatile Thread jsThread;

        public void run(final Runnable work) {
            run(new Callable<Void>() {
                @Override
                public Void call() {
                    work.run();
                    return null;
                }
            });
        }

        public <T> T run(Callable<T> work) {
            if (Thread.currentThread() == jsThread) {
                try {
                    return work.call();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            Future<T> result = thread.submit(marked(work));
            try {
                return result.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new RuntimeException(e.getCause());
            }
        }

        /** Queues the work and returns at once. */
        public void runNoWait(final Runnable work) {
            thread.submit(marked(new Callable<Void>() {
                @Override
                public Void call() {
                    work.run();
                    return null;
                }
            }));
        }

        private <T> Callable<T> marked(final Callable<T> work) {
            return new Callable<T>() {
                @Override
                public T call() throws Exception {
                    jsThread = Thread.currentThread();
                    return work.call();
                }
            };
        }
    }
}
