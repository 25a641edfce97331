/*
 * Subclasses the JPush JCommonService without adding or overriding any member.
 */
package com.norvaria.driver.service

import cn.jpush.android.service.JCommonService

class MyService : JCommonService() {
}
