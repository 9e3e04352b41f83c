package tf

import qd.OoiDetailedGroup

/** Hears which relations the nearby search found for the selected tour. */
interface IdListMapper {
    fun onRelationsLoaded(relations: List<String>, requestedRelations: List<OoiDetailedGroup.GroupKind>)
}
