/*
 * Holds a country's name, code and numeric dial code, sorted alphabetically by name.
 */
package com.milador.activity;

public class Country implements Comparable<Country>{

    private String name;
    private String code;
    private int dial_code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getDialCode() {
        return dial_code;
    }

    public void setDialCode(int dial_code) {
        this.dial_code = dial_code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Case is ignored, so "Chad" and "chad" compare equal; a null name on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Country o) {
        return this.name.compareToIgnoreCase(o.name);

    }
}
