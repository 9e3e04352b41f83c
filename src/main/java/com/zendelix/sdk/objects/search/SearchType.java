package com.zendelix.sdk.objects.search;

public enum SearchType {
}
