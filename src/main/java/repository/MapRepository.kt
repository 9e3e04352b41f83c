package repository

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.objects.category.CategoryTree
import util.SingletonHolder

/**
 * The map's state that screens share: whether the route planner is open and which routing
 * category it plans with (the map shows the routable ways of that category while it is open), and
 * whether the alerts layer is switched on (kept across starts).
 */
class MapRepository private constructor(application: Application) {

    private val preferences = application.getSharedPreferences("map_repository", Context.MODE_PRIVATE)
    private val midaLorActive = MutableLiveData(false)
    private val midaLorCategory = MutableLiveData<CategoryTree?>()

    fun midaLorActive(): LiveData<Boolean> = midaLorActive

    fun midaLorCategory(): LiveData<CategoryTree?> = midaLorCategory

    fun setMidaLorActive(active: Boolean) {
        midaLorActive.value = active
    }

    fun setMidaLorCategory(category: CategoryTree?) {
        midaLorCategory.value = category
    }

    fun isAlertsLayerEnabled(): Boolean = preferences.getBoolean(KEY_ALERTS_LAYER, false)

    fun setAlertsLayerEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(KEY_ALERTS_LAYER, enabled).apply()
    }

    companion object : SingletonHolder<MapRepository, Application>(::MapRepository) {
        private const val KEY_ALERTS_LAYER = "alerts_layer_enabled"
    }
}
