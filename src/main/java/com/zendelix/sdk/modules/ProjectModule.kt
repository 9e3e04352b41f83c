/*
 * Declares requests for the project's pages, menus and content types, each taking optional caching
 * options that default to null; Kotlin defaults on interface methods are not seen from Java, so
 * Java callers must pass that argument.
 */
package com.zendelix.sdk.modules

import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.project.ContentType
import com.zendelix.sdk.objects.project.ProjectPage
import com.zendelix.sdk.objects.project.menu.Menu

/**
 * The project's (the app's content owner's) pages, menus and content types.
 */
interface ProjectModule : BaseModule {
    fun loadPage(type: ProjectPage.Type, cachingOptions: CachingOptions? = null): BaseRequest<ProjectPage>

    fun loadMenus(cachingOptions: CachingOptions? = null): BaseRequest<List<Menu>>

    fun contentTypes(cachingOptions: CachingOptions? = null): BaseRequest<List<ContentType>>
}
