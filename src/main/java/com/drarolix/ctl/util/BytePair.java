/*
 * Holds two bytes, major and minor, together in one mutable object.
 */
package com.drarolix.ctl.util;

/**
 * Utility class used to keep a major/minor byte pair in one object.
 */
public class BytePair{
	public byte major;
	public byte minor;
}
