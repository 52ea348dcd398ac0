package com.milador.bean;

/**
 * Gson body of the directions answer fetched by ApiService.getDirectionsPath. No caller reads a
 * member of it.
 */
public class PathBean {
}
