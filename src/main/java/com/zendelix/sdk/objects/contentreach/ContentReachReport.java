package com.zendelix.sdk.objects.contentreach;

public class ContentReachReport {
}
