package com.milador.bean;

/**
 * Base of the profile data (ViewProfileBean.DriverData), which declares every field it reads.
 */
public class EditProfileBean {
}
