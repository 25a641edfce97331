/*
 * App-wide observable holder for the currently chosen chat conversation.
 */
package com.norvaria.driver.livedata

import androidx.lifecycle.MutableLiveData
import cn.jpush.im.android.api.model.Conversation

object SelectedConversation: MutableLiveData<Conversation>()
