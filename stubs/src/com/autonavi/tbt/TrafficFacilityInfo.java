// Stand-in for AMap navigation's TrafficFacilityInfo (device): a type of a navigation event this stand-in never sends.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
