/*
 * Generic event payload that pairs an integer code with typed data.
 */
package com.zalrabex.read.event;

public class Event<T> {
    public int code;
    public T data;
}
