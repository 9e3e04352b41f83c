/*
 * Lists user suggestions with a check box each and collects the ids the user checks.
 * setSuggestions replaces the list and the header map, onBindViewHolder draws each row and wires
 * its box to onSuggestionChecked, and getCheckedIds returns a copy of the selection. Ids set
 * through setBlockedIds cannot be checked: the box is reset and, if a message resource is set, a
 * dialog is shown in the fragment's child fragment manager. Checked ids are kept across
 * setSuggestions and clearAll.
 */
package app.userpicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Priority
import com.zendelix.navigation.R
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.search.UserSuggestion
import com.zendelix.showcase.framework.BaseFragment

import decoration.HeaderItemDecoration

import dialogs.AlertDialogBuilder

internal class UserPickerAdapter(
   private val fragment: BaseFragment
) : RecyclerView.Adapter<UserPickerAdapter.UserViewHolder>() {

   private var suggestions: MutableList<UserSuggestion>? = null
   private var blockedIds: List<String>? = null
   @StringRes
   private var blockedMessageRes: Int? = null

   /**
    * The same map object is handed to the header decoration, so setSuggestions and clearAll change
    * it in place instead of replacing it.
    */
   private val headers: MutableMap<Int, String> = HashMap()
   /**
    * Not cleared by clearAll or setSuggestions, so a user checked in one list stays checked when a
    * later list contains the same id.
    */
   private val checkedIds: MutableList<String> = mutableListOf()

   fun clearAll() {
      suggestions?.clear()
      headers.clear()
      notifyDataSetChanged()
   }

   override fun getItemCount(): Int {
      // Zero until setSuggestions is first called.
      return suggestions?.size ?: 0
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
      val v = LayoutInflater.from(parent.context).inflate(de.alpstein.alpregio.HochschwarzwaldAndroid.R.layout.list_item_user_picker_suggestion, parent, false)
      return UserViewHolder(v)
   }

   override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
      suggestions?.get(position)?.let { suggestion ->

         // Name.
         holder.nameView.text = "${suggestion.firstName} ${suggestion.lastName}"

         // Avatar.
         holder.avatarView.setImageResource(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.user_profile_image_default)
         // The default image set just before keeps a recycled row from showing the previous user's
         // avatar while this load runs.
         OAGlide.with(fragment).load(
            OAImage.builder(suggestion.primaryImage)
               .smallSquare()
               .build()
         )
            .priority(Priority.LOW)
            .placeholder(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.user_profile_image_default)
            .error(de.alpstein.alpregio.HochschwarzwaldAndroid.R.drawable.user_profile_image_default)
            .circleCrop()
            .into(holder.avatarView)

         // Check box.
         holder.checkBox.setOnCheckedChangeListener(null)
         // The listener was removed just above so that setting the state of a recycled box does
         // not run the previous row's listener and change checkedIds.
         holder.checkBox.isChecked = checkedIds.contains(suggestion.id)
         holder.checkBox.setOnCheckedChangeListener { _, isChecked -> onSuggestionChecked(suggestion, holder, isChecked) }

         // Tap.
         holder.itemView.setOnClickListener { toggleCheckBox(holder) }
      }
   }

   private fun toggleCheckBox(holder: UserViewHolder) {
      // Changing isChecked fires the box's listener, so a row tap goes through onSuggestionChecked
      // like a direct tap on the box.
      holder.checkBox.isChecked = !holder.checkBox.isChecked
   }

   private fun onSuggestionChecked(
      userSuggestion: UserSuggestion,
      holder: UserViewHolder,
      isChecked: Boolean
   ) {
      if (blockedIds?.contains(userSuggestion.id) == true) {
         // The reset below calls back here with isChecked false; that call has nothing to do.
         if (!isChecked) return
         // Ignore and reset.
         holder.checkBox.isChecked = false
         // Without a message resource the box is reset silently.
         blockedMessageRes?.let { messageRes ->
            AlertDialogBuilder
               .builder()
               .message(holder.checkBox.context.resources.getString(messageRes))
               .positiveButton(holder.checkBox.context.resources.getString(R.string.ok))
               .cancelable(true)
               .canceledOnTouchOutside(true)
               .build()
               .show(fragment.childFragmentManager, null)
         }
         return
      }
      if (isChecked) {
         checkedIds.add(userSuggestion.id)
      } else {
         checkedIds.remove(userSuggestion.id)
      }
   }

   fun setBlockedIds(userIds: List<String>?) {
      blockedIds = userIds
   }

   fun setBlockedMessage(@StringRes messageRes: Int?) {
      blockedMessageRes = messageRes
   }

   fun setSuggestions(suggestions: List<UserSuggestion>, headers: Map<Int, String>) {
      this.headers.clear()
      this.headers.putAll(headers)

      // Copied into a new mutable list so clearAll can empty it without touching the caller's
      // list.
      this.suggestions = suggestions.toMutableList()
      notifyDataSetChanged()
   }

   fun createHeaderItemDecoration(context: Context): HeaderItemDecoration {
      return HeaderItemDecoration(
         context,
         headers
      )
   }

   fun getCheckedIds(): List<String> {
      // A copy, so later checks do not change a list already handed out.
      return checkedIds.toList()
   }

   @Suppress("PropertyName")
   class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      val nameView = itemView.findViewById<TextView>(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.user_name)
      val avatarView = itemView.findViewById<ImageView>(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.profile_image)
      val checkBox = itemView.findViewById<CheckBox>(de.alpstein.alpregio.HochschwarzwaldAndroid.R.id.check_box)
   }
}
