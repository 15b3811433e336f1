/*
 * Creates a black ImageView in code and has Glide load the image_url argument into it, tied to
 * this fragment's lifecycle, with the placeholder shown until the image arrives.
 */
package renvetro

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.telvavik.deliveryguru.R

/** A dish picture over the whole screen (argument image_url). */
class ImageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(inflater.context).also {
            it.setBackgroundColor(Color.BLACK)
            Glide.with(this).load(requireArguments().getString("image_url")).placeholder(R.drawable.placeholder).into(it)
        }
}
