/*
 * Plain holder for one current weather reading, its unit and its icon resource.
 */
package com.valvovex.weather;

public class WeatherInfo {
    public int code;
    public String date;
    public float temp;
    public String tempUnit;
    public String text;
    public int icon;
}
