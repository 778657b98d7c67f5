/*
 * Names the two HTTP request methods as enum constants, POST and GET.
 */
package com.melsalia.mixsdk.utils;

public enum HttpMethod {
	POST, GET
}
