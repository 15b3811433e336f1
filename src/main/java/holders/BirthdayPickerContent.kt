package holders

import android.view.View

/** Content of the birthday picker dialog: content is its DatePicker. */
class BirthdayPickerContent(val content: View)
