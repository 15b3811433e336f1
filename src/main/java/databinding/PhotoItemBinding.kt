package databinding

import android.widget.ImageView

/** A picked photo's thumbnail in the feedback form. */
class PhotoItemBinding(val root: ImageView)
