package com.zendelix.sdk.objects.project.menu;

public class Menu {
}
