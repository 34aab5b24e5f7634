/*
 * A generic server envelope: a message, a status code that the callers shown treat as success when
 * it is 1, and the typed payload.
 */
package com.ralnerex.everyonewitnessed.entity;

import java.io.Serializable;

public class AMBaseDto<T> implements Serializable {

    public String msg;
    public int code;
    public T data;
}
