package com.zendelix.sdk.objects.platformdata;

public class IconFontIcon {
}
