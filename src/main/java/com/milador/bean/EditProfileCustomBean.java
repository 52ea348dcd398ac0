package com.milador.bean;

/**
 * The "addImages" answer: status and message only.
 */
public class EditProfileCustomBean extends ResponseBean {
}
