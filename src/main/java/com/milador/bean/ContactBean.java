/*
 * Models a contact entry that Gson parses from "name", "mobile" and a nested "contacts" array, and
 * lets it cross Android component boundaries as a Parcelable. Each entry can hold a list of
 * further entries, so parceling and toString both walk the whole tree. The checked and disabled
 * flags travel in the parcel along with the data.
 */
package com.milador.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactBean extends ResponseBean implements Parcelable {
    public static final Creator<ContactBean> CREATOR = new Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel in) {
            return new ContactBean(in);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };
    @SerializedName(value = "contacts")
    private List<ContactBean> contactBeanList;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "mobile")
    private String number;
    private boolean isChecked;
    private boolean isDisabled;

    public ContactBean(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, number, the two flag
     * bytes, then the list. Changing one side without the other shifts every later read. A byte
     * counts as true when it is non-zero. The list is rebuilt with this same CREATOR, so nested
     * entries are restored recursively, and a null list written by writeTypedList comes back as
     * null.
     */
    protected ContactBean(Parcel in) {
        name = in.readString();
        number = in.readString();
        isChecked = in.readByte() != 0;
        isDisabled = in.readByte() != 0;
        contactBeanList = in.createTypedArrayList(CREATOR);
    }

    public List<ContactBean> getContactBeanList() {
        return contactBeanList;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setContactBeanList(List<ContactBean> contactBeanList) {
        this.contactBeanList = contactBeanList;
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "ContactBean{" +
                "contactBeanList=" + contactBeanList +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", isChecked=" + isChecked +
                ", isDisabled=" + isDisabled +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only these five fields are written; nothing inherited from ResponseBean goes into the
     * parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(number);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isDisabled ? 1 : 0));
        dest.writeTypedList(contactBeanList);
    }
}
