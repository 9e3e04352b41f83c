package com.zendelix.sdk.objects.availability;

public class Availability {
}
