package com.zendelix.sdk.objects.community.gpx;

public class GPXData {
}
