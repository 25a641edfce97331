// Part of the small working replacement of AMap's track service: a result type it never produces.
package com.amap.api.track.query.model;

public class ParamErrorResponse {
}
