/*
 * Carries one contact's details as plain String and int fields with public getters and setters,
 * and gives contacts a natural order by contact_name ignoring case. It implements Serializable so
 * instances can be passed as a whole, and Comparable so lists of them can be sorted with
 * Collections.sort or placed in sorted collections.
 */
package com.milador.bean;

import java.io.Serializable;

public class Contact implements Serializable,Comparable<Contact> {
    /**
     * All twelve String fields start as null until their setter is called; nothing here checks or
     * trims the values a setter receives.
     */
    private String contact_id,contact_image,contact_name,country_code,display_name,display_photo,email,first_name,last_name,original_number,phone_number,user_id;
    /**
     * The four int fields start at 0, so a value of 0 cannot be told apart from one that was never
     * set.
     */
    private int is_sync,local_id,server_contact_id,type;
    public String getContact_id() {
        return contact_id;
    }

    public String getContact_image() {
        return contact_image;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getDisplay_photo() {
        return display_photo;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public int getIs_sync() {
        return is_sync;
    }

    public String getLast_name() {
        return last_name;
    }

    public int getLocal_id() {
        return local_id;
    }

    public String getOriginal_number() {
        return original_number;
    }

    public String getPhone_number() {
     return phone_number;
    }

    public int getServer_contact_id() {
        return server_contact_id;
    }

    public int getType() {
        return type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public void setContact_image(String contact_image) {
        this.contact_image = contact_image;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setDisplay_photo(String display_photo) {
        this.display_photo = display_photo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setIs_sync(int is_sync) {
        this.is_sync = is_sync;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setLocal_id(int local_id) {
        this.local_id = local_id;
    }

    public void setOriginal_number(String original_number) {
        this.original_number = original_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setServer_contact_id(int server_contact_id) {
        this.server_contact_id = server_contact_id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


    /**
     * Orders by contact_name using String.compareToIgnoreCase: for "alice" against "Bob", 'a' is
     * compared with 'b' and the result is negative, so alice sorts first. "Anna" and "anna"
     * compare as 0, so a TreeSet or TreeMap ordered this way keeps only one of them. Both contacts
     * need a non-null contact_name and the argument must be non-null, or a NullPointerException is
     * thrown.
     */
    @Override
    public int compareTo(Contact contact) {
        return contact_name.compareToIgnoreCase(contact.contact_name);
    }
}
