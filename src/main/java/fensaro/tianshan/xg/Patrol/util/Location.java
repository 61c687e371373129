/*
 * Declares no fields or methods, and it holds no location data.
 */
package fensaro.tianshan.xg.Patrol.util;

public class Location {
}
