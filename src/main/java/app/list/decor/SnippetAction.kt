package app.list.decor

/**
 * Actions, which can be performed on a [OoiSnippet].
 */
enum class SnippetAction {
    /**
     * Every entry has a branch in SnippetActionHelper.performWithListItemId.
     */
    BASKET_STAR,
    BASKET_UNSTAR,

    CHALLENGE_SIGNUP,
    CHALLENGE_LEAVE,

    SOCIAL_GROUP_JOIN,
    SOCIAL_GROUP_LEAVE,
    SOCIAL_GROUP_REQUEST,
    SOCIAL_GROUP_ACCEPT,

    SOCIAL_FOLLOW,
    SOCIAL_UNFOLLOW
}
