/*
 * Builds the feedback form: one tappable row per feedback_reasons string, a comment field, picked
 * photos and a send button, plus a call button filled once the region loads. Picked URIs live in
 * the Photos view model, and onCreate redraws them from it after recreation. Requests run on the
 * io scheduler, return on the main thread and share one CompositeDisposable, which is cleared in
 * onDestroy.
 */
package com.telvavik.deliveryguru.ui.about

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import adapters.RowsAdapter
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.orders.OrderActionClickListener
import base.DrawerActivity
import com.telvavik.deliveryguru.R
import databinding.PhotoItemBinding
import feedback.ReasonItem
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import network.Api
import renvetro.ClickDispatcher
import repository.RegionRepository

/** App info and feedback: the region's phone, the reasons, then a form for the chosen reason (ClickDispatcher kind 19). */
class FeedbackActivity : DrawerActivity() {
    /**
     * Both must be assigned before loadData or send runs; reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: Api
    lateinit var regionRepository: RegionRepository
    lateinit var binding: Binding
    /**
     * Lazy because loading the animation needs resources, which the activity cannot provide while
     * its fields initialize.
     */
    val fadeInAnimation: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.alpha_in) }
    private val disposables = CompositeDisposable()
    /**
     * As a field, this registers before the activity starts, as the result API requires; a
     * cancelled pick gives null and adds nothing. The URI joins the list before addPhoto, so
     * addPhoto's count already includes it.
     */
    private val pickPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> uri?.let { viewModel().photoUris.add(it); addPhoto(it) } }

    override val titleResId get() = R.string.app_info_title

    class Binding(root: View) {
        val reasonsContainer: ViewGroup = root.findViewById(R.id.reasons_container)
        val feedbackContainer: View = root.findViewById(R.id.feedback_container)
        val reason: TextView = root.findViewById(R.id.reason)
        val comment: EditText = root.findViewById(R.id.comment)
        val photoContainer: ViewGroup = root.findViewById(R.id.photo_container)
        val addPhotoButton: View = root.findViewById(R.id.add_photo_button)
        val sendButton: View = root.findViewById(R.id.send_button)
        val callButton: Button = root.findViewById(R.id.call_button)
    }

    /** Picked photos outlive a configuration change. */
    class Photos : ViewModel() {
        val photoUris = ArrayList<Uri>()
    }

    /**
     * ViewModelProvider returns the same Photos instance on every call, so callers may call this
     * freely.
     */
    fun viewModel() = ViewModelProvider(this)[Photos::class.java]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Lookups start at android.R.id.content, so this must follow setContentView.
        binding = Binding(findViewById(android.R.id.content))
        resources.getStringArray(R.array.feedback_reasons).forEach { text ->
            val row = RowsAdapter.textRow(binding.reasonsContainer).apply { this.text = text }
            row.setOnClickListener(ClickDispatcher(this, 19, ReasonItem(row)))
            binding.reasonsContainer.addView(row)
        }
        // Replays the photos kept by the view model; this needs binding, so it must come after
        // binding is set.
        viewModel().photoUris.forEach(::addPhoto)
        binding.addPhotoButton.setOnClickListener { pickPhoto.launch("image/*") }
        binding.sendButton.setOnClickListener { send() }
    }

    override fun loadData() {
        disposables.add(regionRepository.get().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ region ->
                binding.callButton.text = getString(R.string.call_region, region.phone)
                // An empty phone hides the button, even though its text was already set.
                binding.callButton.visibility = if (region.phone.isEmpty()) View.GONE else View.VISIBLE
                binding.callButton.setOnClickListener(ClickDispatcher(this, 23, region))
            }, { showError(it) }))
    }

    /** Up to three photos; the remove tap (OrderActionClickListener mode 1) brings the add button back. */
    private fun addPhoto(uri: Uri) {
        val photo = PhotoItemBinding(ImageView(this).apply { setImageURI(uri) })
        photo.root.setOnClickListener(OrderActionClickListener(this, uri, photo, 1))
        // 200 by 200 is in raw pixels, not dp, so each tile's physical size varies with screen
        // density.
        binding.photoContainer.addView(photo.root, 200, 200)
        // The third photo makes the size 3 and hides the button; two or fewer keep it shown.
        binding.addPhotoButton.visibility = if (viewModel().photoUris.size < 3) View.VISIBLE else View.GONE
    }

    private fun send() {
        // Reason and comment are read from the views at send time; photos go only as the string
        // form of each URI.
        val body = mapOf("reason" to binding.reason.text.toString(), "comment" to binding.comment.text.toString(),
            "photos" to viewModel().photoUris.map { it.toString() })
        showLoading()
        // doFinally hides the loading state after success, error or disposal alike.
        disposables.add(api.sendFeedback(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideLoading() }
            .subscribe({
                // Success closes the screen; an error calls showError and leaves the form filled.
                Toast.makeText(this, R.string.feedback_sent, Toast.LENGTH_LONG).show()
                finish()
            }, { showError(it) }))
    }

    override fun onDestroy() {
        // Cleared before super so that pending callbacks never touch views of a destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }
}
