/*
 * Provides the project menus as LiveData from one MenuLoader, which is created lazily on the first
 * getMenus call and stopped in onCleared. refreshMenus calls requestSync on that loader and does
 * nothing before getMenus has run.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.detail.SyncLiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.project.menu.Menu

/**
 * Menu ViewModel.
 *
 */
class MenuViewModel(application: Application) : AndroidViewModel(application) {

    private var menuResult: SyncLiveData<List<Menu>>? = null

    override fun onCleared() {
        super.onCleared()
        menuResult?.stop()
    }

    fun getMenus(): LiveData<List<Menu>> {
        menuResult?.let {
            return it
        }

        val loader = MenuLoader(getApplication())
        menuResult = loader
        loader.start()
        return loader
    }

    fun refreshMenus() {
        menuResult?.requestSync()
    }

    /**
     * requestSync loads with default caching, while refresh passes the UPDATE caching policy to
     * the same loadMenus call.
     */
    private class MenuLoader(application: Application) : SyncLiveData<List<Menu>>(application, null) {
        override fun requestSync() {
            loadMenus()
        }

        override fun refresh() {
            loadMenus(CachingOptions.builder().policy(CachingOptions.Policy.UPDATE).build())
        }

        fun loadMenus(cachingOptions: CachingOptions? = null) {
            api.project().loadMenus(cachingOptions).async(::onMenusLoaded)
        }

        /**
         * Null from the api replaces the menus with null.
         */
        private fun onMenusLoaded(menus: List<Menu>?) {
            value = menus
        }
    }
}
