/*
 * Inherits JPush message receiver behaviour unchanged; it overrides no callbacks.
 */
package com.norvaria.driver.receiver

import cn.jpush.android.service.JPushMessageReceiver

class MyReceiver : JPushMessageReceiver()
