/*
 * Serves as both the list response and each list element. The outer object, which extends
 * ResponseBean, carries mydestinations. Every element of that list is another MyDestinationBean
 * filled from destination_address, destination_id, the coordinates, id and is_default. Gson fills
 * the fields by their SerializedName keys, so declaring the accessors above the fields changes
 * nothing.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MyDestinationBean extends ResponseBean implements Serializable {

    public String getDestinationaddress() {
        return destinationaddress;
    }

    public String getDestinationid() {
        return destinationid;
    }

    public String getDestlat() {
        return destlat;
    }

    public String getDestlon() {
        return destlon;
    }

    public String getId() {
        return id;
    }

    public String getIsdefault() {
        return isdefault;
    }

    /**
     * On an element built from a list entry, this stays null unless that entry has its own
     * mydestinations key.
     */
    public List<MyDestinationBean> getMyDestinationList() {
        return myDestinationList;
    }

    public void setDestinationaddress(String destinationaddress) {
        this.destinationaddress = destinationaddress;
    }

    public void setDestinationid(String destinationid) {
        this.destinationid = destinationid;
    }

    public void setDestlat(String destlat) {
        this.destlat = destlat;
    }

    public void setDestlon(String destlon) {
        this.destlon = destlon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }

    public void setMyDestinationList(List<MyDestinationBean> myDestinationList) {
        this.myDestinationList = myDestinationList;
    }


    @SerializedName("mydestinations")
    private List<MyDestinationBean> myDestinationList;
    @SerializedName("destination_address")
    private String destinationaddress;
    @SerializedName("destination_id")
    private String destinationid;
    /**
     * Latitude and longitude are strings; callers must parse them before any map or distance
     * calculation.
     */
    @SerializedName("dest_lat")
    private String destlat;
    @SerializedName("dest_lon")
    private String destlon;
    @SerializedName("id")
    private String id;
    /**
     * is_default is a string, not a boolean, so callers compare its text value instead of testing
     * it directly.
     */
    @SerializedName("is_default")
    private String isdefault;

}
