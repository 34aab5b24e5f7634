package com.ralnerex.everyonewitnessed.entity;

/**
 * Data of a response whose data is not read.
 */
public class Empty {
}
