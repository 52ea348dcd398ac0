// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.callbacks;

import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.Map;

/** Receives the result of one reader request, and its progress messages before that. */
public interface ResponseCallback {
    void onResponse(Map<Parameter, Object> data);

    void onProgress(ProgressMessage message, String detail);
}
