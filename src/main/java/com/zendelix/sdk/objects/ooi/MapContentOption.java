package com.zendelix.sdk.objects.ooi;

public enum MapContentOption {
}
