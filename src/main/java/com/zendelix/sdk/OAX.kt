package com.zendelix.sdk

import android.content.Context

/**
 * The SDK's entry for the app, built as `OAX(context)` with the shared configuration ([OA]).
 */
public class OAX @JvmOverloads constructor(
    context: Context,
    configuration: Configuration = OA.configuration(context),
) : OABase(context, configuration)
