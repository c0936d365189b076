package com.zennolor.mandoob.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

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
    /**
     * Created on the first show and reused, so repeated shows change the text of one dialog
     * instead of stacking dialogs.
     */
    private var progressDialog: WaitDialog? = null

    abstract fun getLayoutResource(): Int

    abstract fun isRecycle(): Boolean

    abstract fun initializeComponents(view: View)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set on attach, so the context and both managers are ready in initializeComponents and
        // every later callback, but not before onAttach.
        mContext = context
        mSharedPrefManager = SharedPrefManager(context)
        mLanguagePrefManager = LanguagePrefManager(context)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResource(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeComponents(view)
    }

    /** Shows the one progress dialog of this fragment with the given text. */
    fun showProgressDialog(text: String) {
        (progressDialog ?: WaitDialog(mContext).also { progressDialog = it }).show(text)
    }

    /** Does nothing when no dialog is showing. */
    fun hideProgressDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
    }
}
