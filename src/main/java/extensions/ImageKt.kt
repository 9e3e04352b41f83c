package extensions

import androidx.annotation.StringRes
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.verbose.Image

/** The credit template of an image that is shown as its content's primary (title) image. */
@StringRes
fun Image.getCreditResId(): Int = R.string.photo_credit_primary
