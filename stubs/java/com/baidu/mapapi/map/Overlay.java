/** Stand-in for the Baidu map SDK's Overlay: something drawn on the map (replacement written for this project). */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
