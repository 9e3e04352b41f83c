package com.zendelix.sdk

import android.content.Context
import com.zendelix.sdk.api.project.ProjectApi
import com.zendelix.sdk.modules.ProjectModuleX

/**
 * The SDK's entry for the app, built as `OAX(context)` with the shared configuration ([OA]).
 */
public class OAX @JvmOverloads constructor(
    context: Context,
    configuration: Configuration = OA.configuration(context),
) : OABase(context, configuration) {

    public fun projectX(): ProjectModuleX = ProjectApi(this, configuration)
}
