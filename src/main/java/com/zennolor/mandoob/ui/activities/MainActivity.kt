/*
 * The main screen swaps three fragments into one content container from a bottom bar and opens
 * other screens from a sliding side menu, and the window goes fullscreen while that menu is open.
 * initializeComponents, a ParentActivity hook, wires the bottom bar, shows the home fragment,
 * builds the menu, sets up swipe-to-refresh and starts the network calls. getAllNotifications
 * labels the menu's notification entry with a count, then starts getCountMyOrder, which badges the
 * second bottom tab through addCounterOrder. Logout asks the server, then clears the local session
 * whatever the reply. A swipe-to-refresh reloads home after two seconds on a handler that onStop
 * clears and onStart can repost.
 */
package com.zennolor.mandoob.ui.activities

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zennolor.mandoob.R
import com.zennolor.mandoob.base.ParentActivity
import com.zennolor.mandoob.models.BaseResponse
import com.zennolor.mandoob.models.NotificationResponse
import com.zennolor.mandoob.models.OrdersResponse
import com.zennolor.mandoob.network.RetroWeb
import com.zennolor.mandoob.network.ServiceApi
import com.zennolor.mandoob.ui.fragments.HomeFragment
import com.zennolor.mandoob.ui.fragments.MyRequestsFragment
import com.zennolor.mandoob.ui.fragments.ProfileFragment
import com.zennolor.mandoob.utils.CommonUtil
import com.zennolor.mandoob.utils.ImageConverter
import com.squareup.picasso.Picasso
import com.yarolegovich.slidingrootnav.SlideGravity
import com.yarolegovich.slidingrootnav.SlidingRootNav
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder

import de.hdodenhof.circleimageview.CircleImageView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : ParentActivity() {
    /**
     * Assigned only in setRootNavigationMenu; closeSliding and every menu listener read it, so
     * nothing may touch it before initializeComponents has run.
     */
    private lateinit var slidingRoot: SlidingRootNav
    /**
     * Assigned anew on each refresh gesture in onRefresh; onStart reposts whichever runnable was
     * built last.
     */
    lateinit var mRunnable: Runnable
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * posted refresh runs on the UI thread where it may touch views.
     */
    private val handler = Handler()

    //from ParentActivity
    override fun getLayoutResource(): Int = R.layout.activity_main

    override fun isEnableToolbar(): Boolean = true

    override fun isFullScreen(): Boolean = false

    override fun isEnableBack(): Boolean = false

    override fun hideInputType(): Boolean = false

    override fun isRecycle(): Boolean = false

    /**
     * The receiver instance is never used, only the passed activity as context, so callers may
     * call it on a freshly constructed MainActivity, as this class does for the other screens.
     */
    fun startActivity(mAppCompatActivity: AppCompatActivity) {
        val intent = Intent(mAppCompatActivity, MainActivity::class.java)
        mAppCompatActivity.startActivity(intent)
    }

    override fun initializeComponents() {
        val mOnNavigationItemSelectedListener =
            BottomNavigationView.OnNavigationItemSelectedListener { item ->
                when (item.itemId) {
                    R.id.navigation_home -> {
                        replaceFragment(HomeFragment())
                        setToolbarTitle(resources.getString(R.string.new_requests))
                        return@OnNavigationItemSelectedListener true
                    }

                    R.id.navigation_requests -> {

                        replaceFragment(MyRequestsFragment())
                        setToolbarTitle(
                            resources.getString(R.string.my_requests)
                        )
                        return@OnNavigationItemSelectedListener true
                    }

                    R.id.navigation_profile -> {
                        replaceFragment(ProfileFragment())

                        setToolbarTitle(resources.getString(R.string.profile))
                        return@OnNavigationItemSelectedListener true
                    }
                }
                false
            }
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // The first fragment is placed directly, so the listener does not run and the title stays
        // main_page rather than new_requests until a tab is tapped.
        replaceFragment(HomeFragment())


        setToolbarTitle(resources.getString(R.string.main_page))
        setRootNavigationMenu()  // this setup the Navigation
        setSwipeRefresh()
        getAllNotifications()
    }

    /**
     * replace drops whatever fragment sits in R.id.content and adds no back-stack entry, so Back
     * does not step through earlier tabs; commit schedules the change rather than running it at
     * once.
     */
    fun replaceFragment(destFragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.content, destFragment)
        fragmentTransaction.commit()

    }

    private fun setRootNavigationMenu() {

        // The toggle keeps the toolbar icon in step with the DrawerLayout; the listener set on the
        // toolbar further down then takes over taps on that icon and drives the sliding menu
        // instead.
        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout), toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()



        // For appLanguage "ar" the menu slides in from the right, matching right-to-left text; any
        // other value keeps LEFT.
        var gravity: SlideGravity = SlideGravity.LEFT
        if (mLanguagePrefManager.appLanguage.equals("ar"))
            gravity = SlideGravity.RIGHT



        // withSavedState restores open or closed from mSavedInstanceState after recreation, and
        // inject() adds sliding_root_nav_menu to the window, so the menu's views exist only after
        // this call.
        slidingRoot = SlidingRootNavBuilder(this)
            .withToolbarMenuToggle(toolbar)
            .withMenuOpened(false)
            .withContentClickableWhenMenuOpened(true)
            .withSavedState(mSavedInstanceState)
            .withGravity(gravity)
            .withMenuLayout(R.layout.sliding_root_nav_menu)
            .inject()

        // As with the toolbar icon, the window goes fullscreen while the menu is open and leaves
        // fullscreen once it is closed. The flags are set again on every drag event, not only on
        // state changes.
        slidingRoot.layout.addDragListener { f ->
            if (!slidingRoot.isMenuClosed) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            } else {
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }

        // A tap opens the menu with animation and enters fullscreen, while a tap on an open menu
        // closes it through closeSliding, which also leaves fullscreen.
        toolbar!!.setNavigationOnClickListener { v ->
            if (slidingRoot.isMenuClosed) {
                slidingRoot.openMenu(true)
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )

            } else {
                closeSliding()
            }
        }

        // Must follow inject(), because every view it looks up lives in the injected menu layout.
        setNavItemsJobs()


    }



    /**
     * Every menu action goes through here so closing the menu and leaving fullscreen always happen
     * together.
     */
    private fun closeSliding() {
        slidingRoot.closeMenu(true)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun setNavItemsJobs() {
        // May be null; then the username line is set to null, which a TextView shows as empty.
        val user = mSharedPrefManager.delegateData

        val connMgr = mContext?.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        // Online, the profile picture is loaded from the user's profile_image; offline, it is
        // decoded from the Base64 string kept in shared preferences.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting) {
            Picasso.with(mContext)
                .load(user?.profile_image)
                .into(findViewById<CircleImageView>(R.id.imv_sliding_root_user_profile_image))
        } else {
            findViewById<CircleImageView>(R.id.imv_sliding_root_user_profile_image).setImageBitmap(
                ImageConverter().decodeBase64(mSharedPrefManager.imageUrl!!)
            )
        }
        findViewById<TextView>(R.id.tv_sliding_root_profile_username)
            .text = user?.username
        findViewById<View>(R.id.tv_sliding_root_home).setOnClickListener {
            closeSliding()
        }
        findViewById<View>(R.id.imv_sliding_root_user_profile_image).setOnClickListener {

            replaceFragment(ProfileFragment())
            closeSliding()
        }

        findViewById<View>(R.id.tv_sliding_root_profile_username).setOnClickListener {

            replaceFragment(ProfileFragment())
            closeSliding()
        }

        findViewById<View>(R.id.tv_sliding_root_notification).setOnClickListener {
            NotificationsActivity().startActivity(this)
            closeSliding()
        }

        findViewById<View>(R.id.tv_sliding_root_paySupscruption).setOnClickListener {
            PaySubscriptionActivity().startActivity(this)
            closeSliding()
        }


        findViewById<View>(R.id.tv_sliding_root_contactUs).setOnClickListener {
            ContactUsActivity().startActivity(this)
            closeSliding()
        }

        findViewById<View>(R.id.tv_sliding_root_aboutApp).setOnClickListener {

            AboutAppActivity().startActivity(this)
            closeSliding()
        }


        findViewById<View>(R.id.tv_sliding_root_terms).setOnClickListener {

            TermsActivity().startActivity(this)
            closeSliding()
        }


        // Unlike the other entries, sharing leaves the menu open.
        findViewById<View>(R.id.tv_sliding_root_share).setOnClickListener {
            CommonUtil.ShareApp(mContext)
        }

        findViewById<View>(R.id.tv_sliding_root_setting).setOnClickListener {

            SettingActivity().startActivity(this)
            closeSliding()
        }

        // The menu is not closed here because logOut finishes the activity.
        findViewById<View>(R.id.tv_sliding_root_logout).setOnClickListener {
            logOut()
        }
    }

    private fun logOut() {


        val api = RetroWeb.client.create(ServiceApi::class.java)

        // Joins type and token with a space, for example "Bearer abc123"; if delegateData or its
        // token is null, each missing part becomes the text "null".
        val authorization =
            mSharedPrefManager.delegateData?.token?.token_type + " " + mSharedPrefManager.delegateData?.token?.access_token
        api.logOut(
            authorization,
            mLanguagePrefManager.appLanguage!!, "application/json", "application/x-www-form-urlencoded",
            "android"
        )

            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    hideProgressDialog()
                    // An HTTP error, such as an expired token, has no body and so no message.
                    response.body()?.message?.let { CommonUtil.makeToast(mContext, it) }
                    // Local session data is cleared and the app returns to the splash screen on
                    // both success and failure, so logout never depends on the server.
                    mSharedPrefManager.Logout()
                    SplashActivity().startActivity(this@MainActivity)
                    finish()
                }

                // A network or parsing failure takes the same route as a reply: error shown,
                // session cleared, splash screen opened.
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    hideProgressDialog()
                    CommonUtil.handleException(mContext, t)
                    mSharedPrefManager.Logout()
                    SplashActivity().startActivity(this@MainActivity)
                    finish()

                }
            })


    }

    /**
     * The dialog opened here is hidden by whichever callback arrives.
     */
    private fun getAllNotifications() {
        showProgressDialog(getString(R.string.please_wait))
        val authorization =
            mSharedPrefManager.delegateData?.token?.token_type + " " + mSharedPrefManager.delegateData?.token?.access_token
        val api = RetroWeb.client.create(ServiceApi::class.java)
        api.getNotification(
            authorization,
            mLanguagePrefManager.appLanguage!!, "application/json"
        ).enqueue(object : Callback<NotificationResponse> {
            override fun onResponse(
                call: Call<NotificationResponse>,
                response: Response<NotificationResponse>
            ) {
                hideProgressDialog()
                if (response.isSuccessful) {
                    val notificationModel = response.body()!!
                    if (notificationModel.successfull()) {
                        // A successful reply with three items reads "Notifications (3)", with the
                        // word taken from R.string.notifications.
                        findViewById<TextView>(R.id.tv_sliding_root_notification).text =
                            String.format(
                                "%s (%s)",
                                getString(R.string.notifications),
                                notificationModel.data!!.size.toString()
                            )
                    }
                } else {

                    // A non-2xx reply leaves empty brackets, as in "Notifications ()"; a 2xx reply
                    // that fails successfull() leaves the label unchanged.
                    findViewById<TextView>(R.id.tv_sliding_root_notification).text =
                        String.format(
                            "%s (%s)",
                            getString(R.string.notifications),
                            ""
                        )
                }
            }

            override fun onFailure(call: Call<NotificationResponse>, t: Throwable) {
                hideProgressDialog()
                findViewById<TextView>(R.id.tv_sliding_root_notification).text = String.format(
                    "%s (%s)",
                    getString(R.string.notifications),
                    ""
                )

            }
        })
        // Runs as soon as the notification request is queued, not after its reply, so both
        // requests are in flight at once.
        getCountMyOrder()
    }

    /**
     * Reaches into the bar's internal views: child 0 of the BottomNavigationView is its menu view,
     * and index 1 of that is the second tab, which carries the badge.
     */
    fun addCounterOrder(countOrder: Int) {

        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        val bottomNavigationMenuView = navigation .getChildAt(
            0
        ) as BottomNavigationMenuView
        val itemView = bottomNavigationMenuView.getChildAt(1) as BottomNavigationItemView
        // An earlier badge is removed first, so only the latest count shows, and none for zero or
        // negative counts.
        itemView.findViewById<View>(R.id.tvNotificationsCount)?.let { itemView.removeView(it) }
        if (countOrder > 0) {
            // The menu view is passed only for layout parameters; attachToRoot is false, so the
            // badge is attached to the tab item below and not to the menu view.
            val v = LayoutInflater.from(this)
                .inflate(R.layout.view_notifications_count, bottomNavigationMenuView, false)

            val tvCountNotifications = v.findViewById<TextView>(R.id.tvNotificationsCount)
            tvCountNotifications.text = countOrder.toString()
            itemView.addView(v)
        }

    }

    /**
     * Only a successful reply with at least one order reaches addCounterOrder, so an empty list or
     * an error leaves any earlier badge in place.
     */
    fun getCountMyOrder() {

        val authorization =
            mSharedPrefManager.delegateData?.token?.token_type + " " + mSharedPrefManager.delegateData?.token?.access_token
        val api = RetroWeb.client.create(ServiceApi::class.java)
        api.getCurrentOrders(authorization, mLanguagePrefManager.appLanguage!!)
            .enqueue(object : Callback<OrdersResponse?> {
                override fun onResponse(
                    call: Call<OrdersResponse?>,
                    response: Response<OrdersResponse?>
                ) {

                    if (response.isSuccessful) {
                        val model = response.body()
                        if (model!!.successfull()) {
                            if (model.data != null && model.data!!.isNotEmpty()) {

                                if (model.data != null && model.data!!.size > 0) {

                                    addCounterOrder(model.data!!.size)

                                }
                            }
                        }
                    }


                }

                // A failed request is ignored: no message, and the badge stays as it was.
                override fun onFailure(call: Call<OrdersResponse?>, t: Throwable) {}
            })

    }

    /**
     * Each pull sets the spinner colour, then builds a runnable that puts a new HomeFragment in
     * place and stops the spinner two seconds later.
     */
    private fun setSwipeRefresh() {

        findViewById<SwipeRefreshLayout>(R.id.swipe_main)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_main)
                        .setColorSchemeResources(R.color.colorPrimary)
                    mRunnable = Runnable {
                        this@MainActivity.replaceFragment(HomeFragment())
                        findViewById<SwipeRefreshLayout>(R.id.swipe_main).isRefreshing = false
                    }

                    // The 2000 ms delay keeps the spinner visible before home reloads; mRunnable
                    // is replaced on each gesture.
                    handler.postDelayed(mRunnable, 2000)
                }
            }
            )
    }

    /** A pending refresh would replace the fragment once the screen has stopped: it waits. */
    override fun onStop() {
        super.onStop()
        // Passing null removes every pending callback and message on this handler, which here is
        // at most the refresh runnable.
        handler.removeCallbacksAndMessages(null)
    }

    /** A refresh still spinning when the screen stopped runs now. */
    override fun onStart() {
        super.onStart()
        // The refresh waits the full 2000 ms again after the restart, not the time that was left
        // when the screen stopped.
        if (findViewById<SwipeRefreshLayout>(R.id.swipe_main).isRefreshing) {
            handler.postDelayed(mRunnable, 2000)
        }
    }
}
