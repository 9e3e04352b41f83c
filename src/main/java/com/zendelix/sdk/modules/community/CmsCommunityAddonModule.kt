/*
 * Declares management calls for facilities and tasks, and both kinds follow the same pattern. A
 * caller can load all ids, load records for a list of ids, create or update a record from a
 * Jackson ObjectNode, and delete one by id. Creates and updates return a SyncAnswer wrapping the
 * typed record, and deletes return a Boolean. Two further calls list responsible users and set the
 * logon organization, which yields a Session. None of these calls takes CachingOptions.
 */
package com.zendelix.sdk.modules.community

import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.synchronization.SyncAnswer
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.objects.ooi.verbose.User

public interface CmsCommunityAddonModule : BaseModule {
    public fun loadFacilityIds(): BaseRequest<IdListAnswer>

    public fun loadFacilities(ids: List<String>): BaseRequest<List<Facility>>

    public fun createFacility(facility: ObjectNode): BaseRequest<SyncAnswer<Facility>>

    public fun updateFacility(id: String, facility: ObjectNode): BaseRequest<SyncAnswer<Facility>>

    public fun deleteFacility(id: String): BaseRequest<Boolean>

    public fun loadTaskIds(): BaseRequest<IdListAnswer>

    public fun loadTasks(ids: List<String>): BaseRequest<List<Task>>

    public fun createTask(task: ObjectNode): BaseRequest<SyncAnswer<Task>>

    public fun updateTask(id: String, task: ObjectNode): BaseRequest<SyncAnswer<Task>>

    public fun deleteTask(id: String): BaseRequest<Boolean>

    public fun fetchResponsibles(): BaseRequest<List<User>>

    public fun setLogonOrganization(organization: String): BaseRequest<Session>
}
