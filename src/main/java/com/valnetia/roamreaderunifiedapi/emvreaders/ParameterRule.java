package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.Parameter;

/**
 * One Parameter a command accepts, and whether a request without it is rejected.
 */
final class ParameterRule {

    private final Parameter parameter;
    private final boolean required;

    ParameterRule(Parameter parameter, boolean required) {
        this.parameter = parameter;
        this.required = required;
    }

    Parameter getParameter() {
        return parameter;
    }

    boolean isRequired() {
        return required;
    }
}
