/*
 * Shows both sides' evaluations of one order: an owner panel (name, headUrl, ownerContent,
 * ownerBq, ownerImpression) and a user panel (uname, uheadUrl, userContent, userBq,
 * userImpression). newInstance puts the order id in the arguments, onCreate reads it, and
 * onViewCreated asks EvaluatedViewModel for the order detail through LiveData and wires the bottom
 * bar. Each result fills both panels with an avatar, a name, quoted text, up to three
 * comma-separated labels and a 1–5 star rating that animates star by star. Two Placeholders pick
 * which panel's info and content are shown. Tapping the bottom bar flips isShowDriverUI, whose
 * observer swaps the panels with a transition and shows the other side's avatar.
 */
package com.norvaria.driver.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Placeholder
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager

import com.airbnb.lottie.LottieAnimationView
import com.norvaria.driver.R
import com.norvaria.driver.model.SimpleOrderModel
import com.norvaria.driver.util.myToast
import com.norvaria.driver.viewmodel.EvaluatedViewModel
import com.lepinkeji.imageloader.load

import kotlin.properties.Delegates

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.uiThread

class EvaluatedFragment : Fragment() {

    /**
     * Lazy, so the view model is first fetched when queryOrderDetail runs. It is scoped to this
     * fragment, so it is kept across view recreation while the fragment lives.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(EvaluatedViewModel::class.java)
    }
    /**
     * Looked up in the current view on each access, so a recreated view gets its own stars; null
     * before the view exists. Index 0..4 maps to a rating of 1..5.
     */
    internal val ownerStars: Array<LottieAnimationView?> get() =
        arrayOf(
            view?.findViewById<LottieAnimationView>(R.id.star_1_owner),
            view?.findViewById<LottieAnimationView>(R.id.star_2_owner),
            view?.findViewById<LottieAnimationView>(R.id.star_3_owner),
            view?.findViewById<LottieAnimationView>(R.id.star_4_owner),
            view?.findViewById<LottieAnimationView>(R.id.star_5_owner)
        )
    /**
     * Same rules as ownerStars. Looked up in the view, and index i holds the star for rating
     * i + 1.
     */
    internal val userStars: Array<LottieAnimationView?> get() =
        arrayOf(
            view?.findViewById<LottieAnimationView>(R.id.star_1_user),
            view?.findViewById<LottieAnimationView>(R.id.star_2_user),
            view?.findViewById<LottieAnimationView>(R.id.star_3_user),
            view?.findViewById<LottieAnimationView>(R.id.star_4_user),
            view?.findViewById<LottieAnimationView>(R.id.star_5_user)
        )
    /**
     * Set only in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws NullPointerException if the fragment was built without newInstance, or if the
        // arguments lack ORDER_ID_KEY.
        id = arguments?.getString(ORDER_ID_KEY)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_evaluated, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The query only registers an observer, and the detail arrives later. Every update method
        // calls view!!, so both calls must run after the view exists.
        initData()
        initEvent()
    }

    /**
     * The next two fields are filled by updateBottomUI, so the toggle observer can reload the
     * other side's avatar. Both stay null until the first result arrives.
     */
    private var userAvatar: String? = null
    private var ownerAvatar: String? = null
    /**
     * Starts as true, which matches what updateBottomUI sets: the user's avatar and the first
     * hint. When true, the placeholders show the owner's info and content and the bottom bar shows
     * the user's avatar. When false, the roles swap. The bar therefore always previews the side
     * that is not on screen. The callback runs after every assignment and uses view!!, so it must
     * only be assigned while the view exists.
     */
    private var isShowDriverUI by Delegates.observable(true) { _, _, new ->
        if (new) {
            // The transition must begin before setContentId so that the placeholder swap is
            // animated rather than applied at once.
            TransitionManager.beginDelayedTransition(view!!.findViewById<ConstraintLayout>(R.id.constraint_layout))
            view!!.findViewById<Placeholder>(R.id.placeholder_user).setContentId(R.id.info_owner)
            view!!.findViewById<Placeholder>(R.id.placeholder_content)
                .setContentId(R.id.content_owner)
            view!!.findViewById<ImageView>(R.id.bottom_image).load(userAvatar, true)
            view!!.findViewById<TextView>(R.id.bottom_hint).text = "点击查看Ta的评价"
        } else {
            TransitionManager.beginDelayedTransition(view!!.findViewById<ConstraintLayout>(R.id.constraint_layout))
            view!!.findViewById<Placeholder>(R.id.placeholder_user).setContentId(R.id.info_user)
            view!!.findViewById<Placeholder>(R.id.placeholder_content)
                .setContentId(R.id.content_user)
            view!!.findViewById<ImageView>(R.id.bottom_image).load(ownerAvatar, true)
            view!!.findViewById<TextView>(R.id.bottom_hint).text = "点击查看我的评价"
        }
    }

    private fun initEvent() {
        // Each tap inverts the flag, so taps alternate between the two panels.
        view!!.findViewById<LinearLayout>(R.id.bottom).onClick {
            isShowDriverUI = !isShowDriverUI
        }
    }

    private fun initData() {
        queryOrderDetail(id)
    }

    private fun queryOrderDetail(id: String) {
        // A null value is treated as a failed request and only shows a toast. A non-null value
        // fills the owner panel, the user panel and the bottom bar, in that order.
        viewModel.queryOrderDetail(id).observe(this, Observer {
            if (it != null) {
                updateDriverInfo(it)
                updatePassengerInfo(it)
                updateBottomUI(it)
            } else {
                myToast(getString(R.string.net_error))
            }
        })
    }

    /**
     * Caches both avatar URLs for the toggle observer before setting the bar to its initial,
     * isShowDriverUI = true, state.
     */
    private fun updateBottomUI(info: SimpleOrderModel.Info) {
        userAvatar = info.uheadUrl
        ownerAvatar = info.headUrl
        view!!.findViewById<ImageView>(R.id.bottom_image).load(info.uheadUrl, true)
        view!!.findViewById<TextView>(R.id.bottom_hint).text = "点击查看Ta的评价"
    }

    private fun updatePassengerInfo(info: SimpleOrderModel.Info) {
        view!!.findViewById<ImageView>(R.id.iv_avatar_user).load(info.uheadUrl, true)
        view!!.findViewById<TextView>(R.id.tv_name_user).text = info.uname
        // A null userImpression means the user has not evaluated. The method shows the
        // not-evaluated text, hides the stars and leaves content and labels untouched.
        if (info.userImpression == null) {
            view!!.findViewById<TextView>(R.id.tv_un_evaluate).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_user_star).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_user_star).visibility = View.VISIBLE
            if (!info.userContent.isNullOrBlank()) {
                view!!.findViewById<NestedScrollView>(R.id.scroll_text_user).visibility =
                    View.VISIBLE
                // Wraps the text in the same quote character on both ends.
                view!!.findViewById<TextView>(R.id.tv_content_user).text =
                    "”" + info.userContent + "”"
            }
            // The number of parts picks the branch. For example, "a,b" gives size 2, which shows
            // labels 1 and 2. A null string, or more than three parts, matches no branch, so the
            // label row keeps its layout state.
            val array = info.userBq?.split(",")
            when (array?.size) {
                1 -> {
                    // An empty or blank string still splits into one part, for example "" becomes
                    // [""]. This check keeps such values from showing an empty label and hides the
                    // whole row instead.
                    if (info.userBq.isNullOrBlank()) {
                        view!!.findViewById<LinearLayout>(R.id.ll_label_user).visibility = View.GONE
                    } else {
                        view!!.findViewById<LinearLayout>(R.id.ll_label_user).visibility =
                            View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_label_1_user).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_label_1_user).text = array[0]
                    }
                }
                2 -> {
                    view!!.findViewById<LinearLayout>(R.id.ll_label_user).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_label_1_user).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_label_2_user).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_label_1_user).text = array[0]
                    view!!.findViewById<TextView>(R.id.tv_label_2_user).text = array[1]
                }
                3 -> {
                    view!!.findViewById<LinearLayout>(R.id.ll_label_user).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_label_1_user).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_label_2_user).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_label_3_user).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_label_1_user).text = array[0]
                    view!!.findViewById<TextView>(R.id.tv_label_2_user).text = array[1]
                    view!!.findViewById<TextView>(R.id.tv_label_3_user).text = array[2]
                }
            }
            // Any value outside 1..5 plays no stars. updateUserStar(n) lights the first n stars.
            when (info.userImpression) {
                1 -> updateUserStar(1)
                2 -> updateUserStar(2)
                3 -> updateUserStar(3)
                4 -> updateUserStar(4)
                5 -> updateUserStar(5)
            }
        }
    }

    private fun updateDriverInfo(info: SimpleOrderModel.Info) {
        view!!.findViewById<ImageView>(R.id.iv_avatar_owner).load(info.headUrl, true)
        view!!.findViewById<TextView>(R.id.tv_name_owner).text = info.name
        // Unlike the user panel, there is no not-evaluated branch. Stars and labels follow
        // ownerImpression and ownerBq directly.
        if (!info.ownerContent.isNullOrBlank()) {
            view!!.findViewById<NestedScrollView>(R.id.scroll_text_owner).visibility =
                View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_content_owner).text =
                "”" + info.ownerContent + "”"
        }
        // Same splitting rules as the user labels: one blank part hides the row, two or three
        // parts show that many labels, and null or more than three parts changes nothing.
        val array = info.ownerBq?.split(",")
        when (array?.size) {
            1 -> {
                if (info.ownerBq.isNullOrBlank()) {
                    view!!.findViewById<LinearLayout>(R.id.ll_label_owner).visibility = View.GONE
                } else {
                    view!!.findViewById<LinearLayout>(R.id.ll_label_owner).visibility =
                        View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_label_1_owner).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tv_label_1_owner).text = array[0]
                }
            }
            2 -> {
                view!!.findViewById<LinearLayout>(R.id.ll_label_owner).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_label_1_owner).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_label_2_owner).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_label_1_owner).text = array[0]
                view!!.findViewById<TextView>(R.id.tv_label_2_owner).text = array[1]
            }
            3 -> {
                view!!.findViewById<LinearLayout>(R.id.ll_label_owner).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_label_1_owner).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_label_2_owner).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_label_3_owner).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_label_1_owner).text = array[0]
                view!!.findViewById<TextView>(R.id.tv_label_2_owner).text = array[1]
                view!!.findViewById<TextView>(R.id.tv_label_3_owner).text = array[2]
            }
        }
        // A null value, or one outside 1..5, leaves all owner stars unplayed.
        when (info.ownerImpression) {
            1 -> updateOwnerStar(1)
            2 -> updateOwnerStar(2)
            3 -> updateOwnerStar(3)
            4 -> updateOwnerStar(4)
            5 -> updateOwnerStar(5)
        }
    }

    /**
     * Runs on a background thread. For each i from 0 until starNum, it posts star i's animation to
     * the UI thread and then sleeps 60 ms, so the stars light in turn. For example, starNum 3
     * starts stars 0, 1 and 2 about 0, 60 and 120 ms apart. Each star plays only the 0.2–0.5
     * stretch of its animation.
     */
    private fun updateOwnerStar(starNum: Int) {
        doAsync {
            repeat(starNum) { i ->
                uiThread {
                    // ownerStars re-reads the view on each access. If the view is gone, the entry
                    // is null and the safe calls skip that star.
                    ownerStars[i]?.setMinAndMaxProgress(0.2f, 0.5f)
                    ownerStars[i]?.playAnimation()
                }
                Thread.sleep(60)
            }
        }

    }

    /**
     * Same staggered animation as updateOwnerStar, applied to the user panel's stars.
     */
    private fun updateUserStar(starNum: Int) {
        doAsync {
            repeat(starNum) { i ->
                uiThread {
                    userStars[i]?.setMinAndMaxProgress(0.2f, 0.5f)
                    userStars[i]?.playAnimation()
                }
                Thread.sleep(60)
            }
        }
    }

    companion object {
        /**
         * The only key shared by newInstance and onCreate for passing the order id.
         */
        private const val ORDER_ID_KEY = "order_id"
        /**
         * Use this factory rather than the constructor, since onCreate requires the id argument.
         */
        fun newInstance(id: String): Fragment = EvaluatedFragment().apply {
            arguments = Bundle().apply { putString(ORDER_ID_KEY, id) }
        }
    }
}
