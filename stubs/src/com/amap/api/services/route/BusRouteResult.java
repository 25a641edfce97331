// Part of the small working replacement of AMap's route search: a result type it never produces.
package com.amap.api.services.route;

public class BusRouteResult {
}
