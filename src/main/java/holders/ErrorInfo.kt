package holders

import android.view.View

/** Content of the birthday picker dialog: content is its DatePicker. */
class ErrorInfo(val content: View)
