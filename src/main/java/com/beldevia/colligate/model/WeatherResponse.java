/*
 * Declares no fields or methods and does not extend BaseResponse.
 */
package com.beldevia.colligate.model;

public class WeatherResponse {
}
