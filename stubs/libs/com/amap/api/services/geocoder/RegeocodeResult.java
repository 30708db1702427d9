// Stand-in for AMap search (com.amap.api.services.geocoder.RegeocodeResult): reverse geocoding result (never asked for here).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
