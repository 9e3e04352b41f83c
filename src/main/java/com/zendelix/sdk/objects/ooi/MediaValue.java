package com.zendelix.sdk.objects.ooi;

public class MediaValue {
}
