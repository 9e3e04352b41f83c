package app.gallery

/** A row of image previews whose taps open the gallery at the tapped image. */
object ImageGallery {

    /** Told the position of the tapped image in the shown list. */
    fun interface OnImageClickListener {
        fun onImageClick(position: Int)
    }
}
