package com.zendelix.sdk.objects.contentreach;

public enum ContentReachAspect {
}
