package savedsearch

import app.nearby.OoiDataSource

/** A search a list screen restores: its source and the view it was shown in ("map", "list"). */
class SavedSearch(val dataSource: OoiDataSource?, val display: String?)
