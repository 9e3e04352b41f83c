package com.zendelix.sdk.objects.weather;

public class WeatherForecast {
}
