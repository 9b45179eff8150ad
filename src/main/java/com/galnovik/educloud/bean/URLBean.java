/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.galnovik.educloud.bean;

public class URLBean {

}
