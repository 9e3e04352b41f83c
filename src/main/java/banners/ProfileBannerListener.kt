package banners

/** Hears the button of a profile banner: the page it links to is to be opened. */
interface ProfileBannerListener {
    fun openUrl(url: String)
}
