package com.zendelix.sdk.objects.community.share;

public class ShareableObject {
}
