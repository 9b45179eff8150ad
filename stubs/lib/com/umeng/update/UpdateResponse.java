/*
 * Stand-in for the Umeng app update service's UpdateResponse (com.umeng.update): what a check
 * answered. The stand-in service never has an update, so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
