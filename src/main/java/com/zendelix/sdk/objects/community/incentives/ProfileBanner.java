package com.zendelix.sdk.objects.community.incentives;

public class ProfileBanner {
}
