package com.zendelix.sdk.objects.project;

public enum ContentType {
}
