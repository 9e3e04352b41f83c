package com.zendelix.sdk.objects.community;

public class ForYouAnswer {
}
