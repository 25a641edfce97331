/*
 * Drives a post-order rating screen where the user picks one to five stars, selects up to three
 * labels, writes a comment and submits it. Star taps call updateStar, which restarts the star
 * animations and sets the text under the stars. Label taps keep the labels map up to date. The
 * editor listeners resize the comment box and update the length hint. On submit, initSubmit reads
 * the stars, labels and comment, then hands them to submit. The viewModel returns a result code
 * that decides whether to open the evaluated page.
 */
package com.norvaria.driver.ui

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.airbnb.lottie.LottieAnimationView
import com.norvaria.driver.R
import com.norvaria.driver.ui.adapter.LabelListAdapter
import com.norvaria.driver.util.color
import com.norvaria.driver.util.myToast
import com.norvaria.driver.viewmodel.EvaluateViewModel
import com.norvaria.driver.viewmodel.data.CurrentOrderData
import org.jetbrains.anko.append
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.textChangedListener
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.uiThread

/**
 * 订单后的评价页
 */
class EvaluateFragment : Fragment() {
    /**
     * The ViewModel is created on first use and is scoped to this fragment.
     */
    private val viewModel by lazy { ViewModelProviders.of(this)[EvaluateViewModel::class.java] }
    /**
     * Index 0 to 4 holds star_1 to star_5, so index i is star i+1. The first read calls
     * requireView, so it must come after the view exists.
     */
    internal val stars: Array<LottieAnimationView> by lazy {
        arrayOf(requireView().findViewById<LottieAnimationView>(R.id.star_1),
                requireView().findViewById<LottieAnimationView>(R.id.star_2),
                requireView().findViewById<LottieAnimationView>(R.id.star_3),
                requireView().findViewById<LottieAnimationView>(R.id.star_4),
                requireView().findViewById<LottieAnimationView>(R.id.star_5))
    }
    /**
     * Holds the current rating, from 1 to 5, and starts full so the screen opens at five stars.
     */
    private var starNum = 5
    // Counts the star animation loops; a loop stops playing once a newer tap starts another.
    private var starRun = 0

    /**
     * Holds one text per rating, read with the index starNum - 1.
     */
    private val descs by lazy { arrayOf("差", "一般", "比较满意", "非常满意", "无可挑剔") }
    /**
     * Maps label id to label text. mutableMapOf keeps insertion order, which lets initSubmit emit
     * ids and texts in matching positions.
     */
    internal val labels = mutableMapOf<String, String>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_evaluate, container, false)
    /**
     * initStar runs before the rest, so its first updateStar fills the stars and their text at
     * once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initStar()
        initLabel()
        initEditor()
        initSubmit()
    }

    private fun initSubmit() {
        val button = requireView().findViewById<Button>(R.id.btn_submit)
        button.onClick {
            val editText = requireView().findViewById<EditText>(R.id.et_content)
            val content = editText.text.toString()
            val keys = StringBuilder()
            val values = StringBuilder()
            // Builds two parallel comma lists. For example, {"a":"x","b":"y"} gives "a,b" and
            // "x,y". An empty map leaves both strings empty.
            labels.forEach { (key, value) ->
                keys.append("$key,")
                values.append("$value,")
            }
            // Drops the single trailing comma. The endsWith check skips this step when no label
            // was picked.
            if (keys.endsWith(",")) {
                keys.deleteCharAt(keys.lastIndex)
            }

            if (values.endsWith(",")) {
                values.deleteCharAt(values.lastIndex)
            }
            // The id comes from the arguments set in newInstance. If it is absent, a toast is
            // shown and nothing is sent.
            val orderId = arguments?.getString("order_id")
            orderId?.let {
                submit(it, starNum, content, keys.toString(), values.toString())
            } ?: myToast("参数异常")
        }
    }

    private fun submit(id: String, starNum: Int, content: String, labelIds: String, labelTexts: String) {
        // A result of 0 counts as success and 1 shows the network error toast. Any other value
        // does nothing.
        viewModel.evaluate(id, starNum, content, labelIds, labelTexts).observe(this, Observer {
            when (it) {
                0 -> {
                    // Changes status in place, and the next line assigns the same object back, so
                    // whatever runs on assignment sees the change.
                    CurrentOrderData.value?.netsendsingle?.status = 8
                    CurrentOrderData.value = CurrentOrderData.value
                    (activity as EvaluateActivity).openEvaluatedPage(id)
                }
                1 -> myToast(getString(R.string.net_error))
            }
        })
    }


    private fun initEditor() {
        // On focus the box grows to four lines and the length hint appears. On blur the keyboard
        // is hidden, the box shrinks to one line and the hint is hidden.
        requireView().findViewById<EditText>(R.id.et_content).setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                context?.inputMethodManager?.hideSoftInputFromWindow(v.windowToken, 0)
                (v as EditText).minLines = 1
                v.maxLines = 1
                if (requireView().findViewById<TextView>(R.id.tv_length).visibility == View.VISIBLE) {
                    requireView().findViewById<TextView>(R.id.tv_length).visibility = View.INVISIBLE
                }
            } else {
                (v as EditText).minLines = 4
                v.maxLines = 4
                if (requireView().findViewById<TextView>(R.id.tv_length).visibility == View.INVISIBLE) {
                    requireView().findViewById<TextView>(R.id.tv_length).visibility = View.VISIBLE
                }
            }
        }
        val editText = requireView().findViewById<EditText>(R.id.et_content)
        editText.textChangedListener {
            afterTextChanged {
                val length = it.toString().length
                // Lengths over 200 match no branch, so the hint keeps its previous text.
                when {
                    length == 0 -> {
                        requireView().findViewById<TextView>(R.id.tv_length).text = "5-200字"
                    }
                    // For example, length 3 shows the remaining count 2 in the accent color
                    // between the two fixed texts.
                    1 <= length && 5 > length -> {
                        val builder = SpannableStringBuilder()
                        builder.append("还差")
                        builder.append("${5 - length}", ForegroundColorSpan(color(R.color.colorAccent)))
                        builder.append("个字")
                        requireView().findViewById<TextView>(R.id.tv_length).text = builder
                    }
                    5 <= length && 200 >= length -> {
                        requireView().findViewById<TextView>(R.id.tv_length).text = "$length/200"
                    }
                }
            }
        }

    }

    private fun initLabel() {
        viewModel.getLabels().observe(this, Observer {
            it?.let {
                LabelListAdapter(it).apply {
                    bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_labels))
                    setOnItemChildClickListener { _, view, _ ->
                        val textView = (view as CheckedTextView)
                        // The label id is read from the view's tag, which must be a String.
                        val labelId = textView.tag as String
                        if (textView.isChecked) {
                            textView.isChecked = false
                            labels.remove(labelId)
                        } else {
                            // Unchecking is always allowed. Checking is allowed only while fewer
                            // than three labels are selected, so the map holds at most three.
                            if (labels.size < 3) {
                                textView.isChecked = true
                                labels[labelId] = textView.text.toString()
                            } else {
                                myToast("最多选择3个标签")
                            }
                        }
                    }
                }
            }
        })
    }

    private fun initStar() {
        requireView().findViewById<LottieAnimationView>(R.id.star_1).onClick {
            starNum = 1
            updateStar(starNum)
        }
        requireView().findViewById<LottieAnimationView>(R.id.star_2).onClick {
            starNum = 2
            updateStar(starNum)
        }
        requireView().findViewById<LottieAnimationView>(R.id.star_3).onClick {
            starNum = 3
            updateStar(starNum)
        }
        requireView().findViewById<LottieAnimationView>(R.id.star_4).onClick {
            starNum = 4
            updateStar(starNum)
        }
        requireView().findViewById<LottieAnimationView>(R.id.star_5).onClick {
            starNum = 5
            updateStar(starNum)
        }
        // Shows the default five-star state without a tap.
        updateStar(starNum)
    }

    private fun updateStar(starNum: Int) {
        stars.forEach {
            // Resets every star first, so stars above the new rating appear empty.
            it.progress = 0f
        }
        // Takes a new run number. Older background loops see the mismatch and stop starting
        // animations.
        val run = ++starRun
        doAsync {
            // Starts stars one at a time, 60 ms apart, on the UI thread. For starNum 3, stars 0, 1
            // and 2 start at about 0, 60 and 120 ms.
            for (i in 0 until starNum) {
                uiThread {
                    if (run != starRun) return@uiThread
                    // Plays only the 0.2 to 0.5 segment of the animation.
                    stars[i].setMinAndMaxProgress(0.2f, 0.5f)
                    stars[i].playAnimation()
                }
                Thread.sleep(60)
            }
        }
        // Animates the layout change caused by the new text below.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.constraint_layout))
        requireView().findViewById<TextView>(R.id.tv_desc).apply { text = descs[starNum - 1] }
    }

    override fun onDestroy() {
        super.onDestroy()
        stars.forEach {
            it.clearAnimation()
        }
    }

    private var isSoftKeyboardVisibility = false

    companion object {
        /**
         * Stores the id under "order_id", the key initSubmit reads.
         */
        fun newInstance(id: String): Fragment = EvaluateFragment().apply {
            arguments = Bundle().apply { putString("order_id", id) }
        }
    }
}
