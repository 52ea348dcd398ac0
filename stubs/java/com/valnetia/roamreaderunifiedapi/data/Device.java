// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.data;

import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;
import java.util.Objects;

/** A reader found by a search: its type, link, name and identifier (address), plus extra details. */
public class Device {
    private final DeviceType type;
    private final CommunicationType connectionType;
    private final String name;
    private final String identifier;
    private final Map<Parameter, Object> extendedInfo;

    public Device(DeviceType type, CommunicationType connectionType, String name, String identifier) {
        this(type, connectionType, name, identifier, null);
    }

    public Device(DeviceType type, CommunicationType connectionType, String name, String identifier,
                  Map<Parameter, Object> extendedInfo) {
        this.type = type;
        this.connectionType = connectionType;
        this.name = name;
        this.identifier = identifier;
        this.extendedInfo = extendedInfo;
    }

    public CommunicationType getConnectionType() {
        return connectionType;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** Two records of the same reader over the same link are equal whatever their name or details. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Device)) {
            return false;
        }
        Device other = (Device) o;
        return type == other.type && connectionType == other.connectionType
                && Objects.equals(identifier, other.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, connectionType, identifier);
    }

    @Override
    public String toString() {
        return type + ":" + connectionType + ":" + name + ":" + identifier + (extendedInfo == null ? "" : ":" + extendedInfo);
    }
}
