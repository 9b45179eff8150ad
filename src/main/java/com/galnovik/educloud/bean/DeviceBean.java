package com.galnovik.educloud.bean;

/**
 * Item of DeviceResponse. Nothing reads its values, so it declares no fields.
 */
public class DeviceBean {

}
