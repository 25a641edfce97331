/*
 * Keeps a process-wide record of open activities so callers can check, find or finish them by
 * instance, exact class or position in the stack. Activities join through addActivity and leave
 * through removeActivity. finishAllActivity and both finishActivity overloads drop entries before
 * finishing them. The singleton and its stack live in the companion object and are created
 * together on the first read of manager.
 */
package com.norvaria.driver.manager

import android.app.Activity
import java.util.Stack

/**
 *
 * Activity栈管理，完全退出程序，获取Activity，Activity类型判断
 */

class ActivityStack private constructor(){
    companion object {
        private lateinit var mActivityStack: Stack<Activity>
        private var instance: ActivityStack? = null
        fun setManager(stack: ActivityStack) {
            this.instance = stack
        }
        /**
         * The first read creates both the instance and the backing stack, so manager must be read
         * before any instance method touches the stack.
         */
        val manager: ActivityStack? get() {
            if (this.instance == null) {
                setManager(ActivityStack())
                mActivityStack = Stack()
            }
            return this.instance
        }
    }

    /**
     * 添加Activity引用
     */
    fun addActivity(activity: Activity) {
        mActivityStack.add(activity)
    }

    /**
     * 删除activity引用
     */
    fun removeActivity(activity: Activity) {
        mActivityStack.remove(activity)
    }

    /**
     * 取出顶部Activity，并将Activity弹出栈，最后结束该Activity
     */
    fun finishAllActivity() {
        // Pops from the top, so the newest activities finish first, until the stack is empty.
        while (true) {
            if (mActivityStack.empty()) {
                break
            }
            val activity = mActivityStack.pop()
            activity?.finish()
        }
    }

    /**
     * 关闭指定类型的所有Activity，并删除其引用。
     */
    fun finishActivity(cls: Class<*>) {
        // iterate over a copy, finishActivity removes from the stack
        for (act in ArrayList(mActivityStack)) {
            if (act.javaClass == cls) {
                finishActivity(act)
            }
        }
    }

    /**
     * 关闭activity，关闭后，删除引用
     */
    fun finishActivity(activity: Activity) {
        mActivityStack.remove(activity)
        activity.finish()
    }

    /**
     * 检测指定类型的Activity是否存在
     */
    fun checkActivity(cls: Class<*>): Boolean {
        // Compares the exact runtime class, so subclasses of cls don't count.
        for (act in mActivityStack) {
            if (act.javaClass == cls) {
                return true
            }
        }
        return false
    }

    /**
     * find the activity of the stack with the specified type
     *
     * @param cls The type of activity.
     * @return the activity
     */
    fun <T> findActivity(cls: Class<T>): T? {
        // Iterates from the bottom up, so the oldest matching instance is returned; the cast is
        // unchecked.
        for (act in mActivityStack) {
            if (act.javaClass == cls) {
                return act as T
            }
        }
        return null
    }

    /**
     * @return 获取栈顶Activity
     * */
    fun findTopActivity(): Activity {
        // The top is the last element added; on an empty stack the index is -1 and the lookup
        // throws.
        return mActivityStack[mActivityStack.lastIndex]
    }

    /**
     * @param actCls Activity类
     * @param isIncludeSelf 是否包含自身
     * @return true 找到到指定的activity
     */
    fun <T : Activity> finishToActivity(actCls: Class<T>, isIncludeSelf: Boolean): Boolean {
        // Walks from the top down, collecting activities until it finds one whose class is actCls
        // or a supertype of it; the top activity is collected only when isIncludeSelf is true. For
        // example, with stack A, B, C (C on top), finishToActivity(A, true) collects C and B,
        // finishes both and returns true. If nothing matches, nothing is finished and the result
        // is false.
        val buf = ArrayList<Activity>()
        for (i in mActivityStack.lastIndex downTo 0) {
            val activity = mActivityStack[i]
            if (activity.javaClass.isAssignableFrom(actCls)) {
                for (a in buf) {
                    a.finish()
                }
                return true
            } else if (i == mActivityStack.lastIndex && isIncludeSelf) {
                buf.add(activity)
            } else if (i != mActivityStack.lastIndex) {
                buf.add(activity)
            }
        }
        return false
    }
}
