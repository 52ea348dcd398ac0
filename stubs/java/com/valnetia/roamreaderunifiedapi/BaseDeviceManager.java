// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.valnetia.roamreaderunifiedapi.a.g;
import com.valnetia.roamreaderunifiedapi.callbacks.DeviceConnectionListener;
import com.valnetia.roamreaderunifiedapi.callbacks.ResponseCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the reader managers: delivers results, progress and connection status to the caller (on
 * the UI thread when RoamReaderUnifiedAPI asks for it) and watches the headset jack.
 */
public abstract class BaseDeviceManager implements DeviceManager {

    protected static final long DEFAULT_DISCOVERY_DURATION_IN_MILLISECONDS = 30000L;

    protected boolean isInitialized;

    private final List<g> progressHandlers = new CopyOnWriteArrayList<>();

    @Override
    public void registerProgressHandler(g handler) {
        progressHandlers.add(handler);
    }

    @Override
    public void unregisterProgressHandler(g handler) {
        progressHandlers.remove(handler);
    }

    protected boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    protected void postRunnableOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void deliver(Runnable runnable) {
        if (RoamReaderUnifiedAPI.postResponseOnUIThread() && !isUiThread()) {
            postRunnableOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }

    protected void postResponseOnUiThread(final ResponseCallback callback, final Map<Parameter, Object> response) {
        if (callback != null) {
            deliver(() -> callback.onResponse(response));
        }
    }

    protected void postProgressOnUiThread(final ResponseCallback callback, final ProgressMessage message,
                                          final String detail) {
        deliver(() -> {
            if (callback != null) {
                callback.onProgress(message, detail);
            }
            for (g handler : progressHandlers) {
                handler.onProgress(message, detail);
            }
        });
    }

    protected void postDeviceStatusOnUiThread(final DeviceConnectionListener statusHandler, final boolean success,
                                              final String error) {
        if (statusHandler != null) {
            deliver(() -> postDeviceStatusOnStatusHandler(statusHandler, success, error));
        }
    }

    /** Connected on success; otherwise onError with the reason, or onDisconnected without one. */
    protected void postDeviceStatusOnStatusHandler(DeviceConnectionListener statusHandler, boolean success,
                                                   String error) {
        if (statusHandler == null) {
            return;
        }
        if (success) {
            statusHandler.onConnected();
        } else if (error != null) {
            statusHandler.onError(error);
        } else {
            statusHandler.onDisconnected();
        }
    }

    protected Map<Parameter, Object> createErrorResponseMap(Command command, ErrorCode errorCode) {
        EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
        response.put(Parameter.Command, command);
        response.put(Parameter.ResponseCode, ResponseCode.Error);
        response.put(Parameter.ErrorCode, errorCode);
        return response;
    }

    protected void sendCommandNotSupportedError(Command command, ResponseCallback callback) {
        postResponseOnUiThread(callback, createErrorResponseMap(command, ErrorCode.NOT_SUPPORTED_BY_READER));
    }

    protected void registerAudioJackListener(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    protected void unregisterAudioJackListener(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /** A display for readers without one: every request answers NOT_SUPPORTED_BY_READER. */
    protected DisplayControl getNotSupportedDisplayControl() {
        return new DisplayControl() {
            @Override
            public void clearDisplay(ResponseCallback callback) {
                sendCommandNotSupportedError(Command.DisplayControl, callback);
            }

            @Override
            public void enableBackLight(boolean backLight, ResponseCallback callback) {
                sendCommandNotSupportedError(Command.DisplayControl, callback);
            }

            @Override
            public void writeText(Integer line, Integer col, DisplayTextCharset charset, String text,
                                  ResponseCallback callback) {
                sendCommandNotSupportedError(Command.DisplayText, callback);
            }
        };
    }

    /** A keypad for readers without one: every request answers NOT_SUPPORTED_BY_READER. */
    protected KeyPadControl getNotSupportedKeyPadControl() {
        return new KeyPadControl() {
            @Override
            public void collectKeyedCardData(ResponseCallback callback) {
                sendCommandNotSupportedError(Command.CollectKeyedCardData, callback);
            }

            @Override
            public void collectZipCode(ResponseCallback callback) {
                sendCommandNotSupportedError(Command.CollectZipCode, callback);
            }

            @Override
            public void promptPinMasterSessionKeyWithEncryptedPAN(LanguageCode languageCode, String id, String keyId,
                    String amount, Boolean systemSecured, Integer pinLength, ResponseCallback callback) {
                sendCommandNotSupportedError(Command.KeyPadControl, callback);
            }

            @Override
            public void promptPinTDESBlockWithEncryptedPAN(LanguageCode languageCode, String id, String keyId,
                    String amount, String dukpt, Boolean systemSecured, Integer pinLength, ResponseCallback callback) {
                sendCommandNotSupportedError(Command.KeyPadControl, callback);
            }
        };
    }
}
