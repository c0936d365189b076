package com.zennolor.mandoob.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zennolor.mandoob.R
import com.zennolor.mandoob.preferences.LanguagePrefManager
import com.zennolor.mandoob.preferences.SharedPrefManager

/**
 * The base of every fragment: inflates getLayoutResource() and calls initializeComponents once
 * the view exists, so subclasses may use requireView() there.
 */
abstract class BaseFragment : Fragment() {
    lateinit var mContext: Context
    lateinit var mSharedPrefManager: SharedPrefManager
    lateinit var mLanguagePrefManager: LanguagePrefManager
    private var progressDialog: Dialog? = null

    abstract fun getLayoutResource(): Int

    abstract fun isRecycle(): Boolean

    abstract fun initializeComponents(view: View)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mSharedPrefManager = SharedPrefManager(context)
        mLanguagePrefManager = LanguagePrefManager(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResource(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeComponents(view)
    }

    /**
     * Shows the one progress dialog of this fragment with the given text; it cannot be cancelled
     * by the user.
     */
    fun showProgressDialog(text: String) {
        val dialog = progressDialog ?: Dialog(mContext).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_progress)
            setCancelable(false)
            progressDialog = this
        }
        dialog.findViewById<TextView>(R.id.tv_progress_message)!!.text = text
        dialog.show()
    }

    /** Does nothing when no dialog is showing. */
    fun hideProgressDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }
}
