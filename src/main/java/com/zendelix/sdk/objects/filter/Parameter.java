package com.zendelix.sdk.objects.filter;

public class Parameter {
}
