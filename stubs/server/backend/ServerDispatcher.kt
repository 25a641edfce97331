// Small working replacement of the app's backend: answers each call the app makes, by host and path, from the State.
package backend

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import java.io.File
import java.net.URLConnection
import java.util.Locale
import java.util.Random

/**
 * Answers each request that reaches either local server. dispatch holds the lock that Backend's
 * own methods use, so calls from the app and passenger-side calls never interleave. It rebuilds
 * the full https URL from the request line or the Host header, and answer routes the parsed Call
 * by host and path against Backend.state. Hosts such as the track service, card, brand and top-up
 * look-ups get replies built in place, and plain paths get files or HTML pages. Paths under
 * /mobile/ form the driver API: a few calls run before a session, and the rest need a session
 * driver for driverCall. Any exception becomes a 400 JSON reply.
 */
class ServerDispatcher : Dispatcher() {
    private val random = Random()
    private val logout = reply("02", "登录已失效,请重新登录")
    private val authFields = listOf("认证类型", "姓名", "身份证号", "车辆品牌", "车型", "车身颜色", "车牌号", "座位数", "车架号", "排量", "住址", "详细住址",
        "婚姻状况", "学历", "紧急联系人", "紧急联系人电话", "紧急联系人住址", "紧急联系人详细住址", "省", "市", "区", "车辆类型", "出租车公司")

    // The https server reads this before a connection: its first request is the proxy's CONNECT, then TLS.
    override fun peek() = MockResponse().apply { socketPolicy = SocketPolicy.UPGRADE_TO_SSL_AT_END }

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(Backend) {
        if (request.method == "CONNECT") return MockResponse().apply { socketPolicy = SocketPolicy.UPGRADE_TO_SSL_AT_END }
        // Through the http proxy the request line holds the whole URL; inside the (TLS) tunnel it holds the path and Host the host.
        val target = request.requestLine.split(" ")[1]
        val url = (if (target.startsWith("/")) "https://${request.getHeader("Host")}$target" else target).toHttpUrl()
        runCatching { answer(Backend.state, Call(url, request.body.readUtf8())) }
            .getOrElse { jsonResponse(reply("400", it.toString())).setResponseCode(400) }.addHeader("Date", httpDate())
    }

    private fun answer(s: State, c: Call): MockResponse {
        val host = c.url.host
        val path = c.url.encodedPath
        // The pictures it hands out (avatars), one file a host and path.
        val file = File("stubs/server/files/$host$path")
        when {
            host == "tsapi.amap.com" && path.endsWith("/point/upload") -> return jsonResponse(upload(s, c))
            host == "tsapi.amap.com" -> return jsonResponse(terminals(s, c))
            host == "apicloud.mob.com" && path == "/appstore/bank/card/query" -> return jsonResponse(
                s.banks.filter { (c["card"] ?: "").startsWith(it.bin) }.maxByOrNull { it.bin.length }
                    ?.let { flat("retCode" to 200, "msg" to "success", "result" to mapOf("bank" to it.bank, "bin" to it.bin)) }
                    ?: flat("retCode" to 21401, "msg" to "卡号不存在"))
            host == "apicloud.mob.com" && path == "/car/brand/query" -> return jsonResponse(flat("retCode" to "200", "msg" to "success", "result" to s.carBrands))
            host == "op.juhe.cn" && path == "/ofpay/mobile/telquery" -> {
                val phone = c["phoneno"] ?: ""
                val value = c["cardnum"]?.toIntOrNull() ?: 0
                return jsonResponse(if (phone.matches(Regex("^1[3-9]\\d{9}$")) && value in listOf(10, 20, 30, 50, 100, 300))
                    flat("reason" to "查询成功", "result" to mapOf("cardid" to "$value", "cardname" to "${value}元话费", "inprice" to round2(value * 0.995), "game_area" to phone.take(7)), "error_code" to 0)
                else flat("reason" to "不允许充值的手机号码及金额", "error_code" to 208501))
            }
            path == "/AppServer/mobile/message/getMessage" -> return s.messages.find { it.id == c.q("id") }
                ?.let { htmlResponse("消息详情", "<p>${it.notice}</p><p>${it.createTime}</p>") } ?: MockResponse().setResponseCode(404)
            path == "/auth/Authentication.html" -> return htmlResponse("司机认证", authFields.joinToString("") { "<p>$it<input></p>" } +
                "<button onclick=\"android.uploadAuthInfo.apply(android,[].map.call(document.querySelectorAll('input'),function(i){return i.value}))\">提交</button>")
            file.isFile -> return MockResponse().setHeader("Content-Type", URLConnection.guessContentTypeFromName(path)).setBody(Buffer().write(file.readBytes()))
            path == "/" || path.endsWith(".html") || path.endsWith(".htm") -> return htmlResponse(s.pages[host + path] ?: s.pages[path] ?: host, "")
            !path.contains("/mobile/") -> return MockResponse().setResponseCode(404)
        }
        // The driver API is served over TLS only.
        if (!c.url.isHttps) return MockResponse().setResponseCode(400).setBody("The plain HTTP request was sent to HTTPS port")
        val api = path.substringAfter("/mobile/")
        // Calls made before a session exists: code, login, the auth check with its explicit pair, the sign-up page's two calls, the ccapp look-ups.
        when (api) {
            "user/getIdentifyingCode" -> {
                val phone = c["phone"] ?: ""
                var key = "SIGN_SALT_PLACEHOLDER$phone"
                repeat(3) { key = md5(key).uppercase() }
                val sentKey = "$phone ${day(now())}"
                val count = s.sent[sentKey] ?: 0
                return jsonResponse(when {
                    c["key"] != key || !phone.matches(Regex("^1[3-9]\\d{9}$")) -> reply("01", "参数错误")
                    count >= s.smsDailyLimit -> reply("050", "短信发送数量超限")
                    else -> { s.sent[sentKey] = count + 1; s.codes[phone] = "%06d".format(random.nextInt(1000000)); reply("00", "验证码已发送") }
                })
            }
            "user/login" -> {
                val phone = c["phone"] ?: ""
                if (c["code"].isNullOrEmpty() || c["code"] != s.codes[phone]) return jsonResponse(reply("01", "验证码错误"))
                s.codes.remove(phone)
                val d = s.drivers.find { it.phone == phone } ?: Driver().also { it.phone = phone; it.userId = s.nextId(); it.name = "司机" + phone.takeLast(4); s.drivers += it }
                d.secretKey = md5(d.userId + now() + random.nextLong())
                d.logins++
                return jsonResponse(ok(mapOf("userId" to d.userId, "secretKey" to d.secretKey, "name" to d.name, "isFisrtLog" to if (d.logins == 1) "1" else "0")))
            }
            "user/autoLogin" -> return jsonResponse(reply(if (s.drivers.any { it.phone == c["phone"] && it.secretKey.isNotEmpty() && it.secretKey == c["secretKey"] }) "00" else "01", ""))
            "carInfo/authCarInfo" -> {
                val d = s.driver(c["driverid"]) ?: return jsonResponse(reply("01", "用户不存在"))
                d.auth.putAll(c.form)
                d.authtype = c["authtype"]?.toIntOrNull() ?: d.authtype
                d.carModel = c["carModel"] ?: d.carModel; d.carNum = c["carNum"] ?: d.carNum; d.carColor = c["carColor"] ?: d.carColor
                d.authStaus = 0
                return jsonResponse(ok(emptyMap<String, Any>()))
            }
            "ccdriver/updateDriverType" -> return jsonResponse(reply(if (s.driver(c["driver_id"]) != null) "0" else "1", ""))
            "fixedRoute/isFixedRoute" -> {
                val line = s.lines.find { it.startLocation == c["start_place"] && it.endLocation == c["end_place"] }
                return jsonResponse(flat("returnCode" to if (line != null) "0" else "1", "message" to "", "data" to line))
            }
            "ccdriver/updateDriverRoute" -> {
                val d = s.driver(c["driver_id"])
                val ok = d != null && s.lines.any { it.lineId == c["place_id"] }
                if (ok) d!!.fixedLine = c["place_id"]
                return jsonResponse(reply(if (ok) "0" else "1", ""))
            }
            "fixedRoute/getFixedRouteList" -> return jsonResponse(flat("returnCode" to "0", "message" to "",
                "data" to s.lines.filter { it.lineId == s.driver(c["driver_id"])?.fixedLine }))
            "order/driverOrderList" -> return jsonResponse(flat("returnCode" to "0", "message" to "",
                "data" to s.orders.filter { it.driverId == c["driver_id"] && it.bookType == 5 }))
        }
        val d = s.session(c) ?: (if (api == "user/updateUserInfo" && c.form.containsKey("provincename")) s.driver(c.q("user_id")) else null)
            ?: return jsonResponse(logout)
        return jsonResponse(driverCall(s, c, d, api) ?: return MockResponse().setResponseCode(404))
    }

    private fun driverCall(s: State, c: Call, d: Driver, api: String): Any? = when (api) {
        // account
        "carInfo/getCarInfo" -> ok(mapOf("authStaus" to d.authStaus, "authtype" to d.authtype))
        "user/getUserInfo" -> ok(mapOf("name" to d.name, "headImgUrl" to d.headImgUrl.ifEmpty { null }, "cardnum" to d.cardnum, "realname" to d.realname, "age" to d.age, "sex" to d.sex))
        "user/updateUserInfo" -> {
            c["name"]?.let { d.name = it }; c["age"]?.let { d.age = it }; c["sex"]?.let { d.sex = it }; c["headImgUrl"]?.let { d.headImgUrl = it }
            c["realname"]?.let { d.realname = it }; c["cardnum"]?.let { d.cardnum = it }
            c["provincename"]?.let { d.province = it }; c["cityname"]?.let { d.city = it }; c["areaname"]?.let { d.area = it }
            ok(emptyMap<String, Any>())
        }
        "carInfo/getDriverInfoById" -> flat("returnCode" to "00", "data" to mapOf("mname" to d.name, "msex" to d.sex, "mheadImgUrl" to d.headImgUrl, "age" to d.age,
            "carModel" to d.carModel, "carNum" to d.carNum, "carColor" to d.carColor, "evaluate" to round2(s.star(d)),
            "orderNum" to s.orders.count { it.driverId == d.userId && it.status in 6..9 }))
        // online state, location, figures
        "carInfo/doLog" -> {
            val on = c["logType"] == "1"
            when {
                d.authStaus != 1 -> flat("returnCode" to "01", "code" to "01")
                !on && s.unfinished(d).isNotEmpty() -> flat("returnCode" to "04", "code" to "04")
                else -> {
                    s.setOnline(d, on)
                    c["point"]?.split(",")?.takeIf { it.size == 2 }?.let { d.lastLoc = "${it[1]},${it[0]}"; d.lastLocTime = now() }
                    flat("returnCode" to "00", "code" to "00")
                }
            }
        }
        "carInfo/getDriverOnlineStatus" -> flat("returnCode" to "00", "workState" to d.workState)
        "faceapi/getVerifyToken" -> if (d.cardnum.isNotBlank()) flat("returnCode" to "06", "message" to "已实名认证", "data" to "")
            else ok(md5(d.userId + d.secretKey + now()))
        "user/receiveDriversPoints" -> {
            val loc = c["carLoc"] ?: ""
            if (loc.split(",").size != 2) reply("01", "位置有误") else {
                d.points += Point(loc, c["carLastDirection"], c["city_name"], c["BizStatus"], c["OrderId"], now())
                d.lastLoc = loc; d.lastLocTime = now()
                ok(emptyMap<String, Any>())
            }
        }
        "user/updateDriverLastReportTime" -> if (d.points.lastOrNull()?.let { now() - it.time < 10 * 60000 } == true) ok(emptyMap<String, Any>())
            else reply("01", "请先上报位置")
        "balance/getDriverDayMsg" -> s.finishedToday(d).let { done ->
            flat("returnCode" to "00", "star" to String.format(Locale.US, "%.1f", s.star(d)), "money" to Math.round(done.sumOf { it.totalFee.toDouble() } * 100),
                "cou" to done.size.toString(), "onlineTime" to s.onlineToday(d))
        }
        // The order service reports each minute online: it goes into today's total, and the span being timed starts again.
        "balance/saveOnlineTime" -> if (d.workState != 1) reply("01", "当前未在线") else {
            d.online[day(now())] = (d.online[day(now())] ?: 0) + (c["onlineTime"]?.toIntOrNull() ?: 0); d.onlineSince = now()
            ok(emptyMap<String, Any>())
        }
        "balance/getdrivesOnlineTime" -> ok((29 downTo 0).map { i ->
            val date = day(now() - i * DAY)
            mapOf("date" to date, "onlineTime" to if (i == 0) s.onlineToday(d) else d.online[date] ?: 0)
        })
        // messages, ads
        "message/getMessageList" -> ok(s.messages.sortedByDescending { it.createTime })
        "advertisement/getAdvertisement" -> ok(mapOf("ads" to s.ads, "firstLogin" to (d.logins <= 1), "money" to money(d.details.filter { it.listType == 7 }.sumOf { it.money }),
            "pop" to (s.ads.firstOrNull { it.pop } ?: Ad())))
        // orders
        "carInfo/getUserNear" -> {
            val here = "${c["pointy"]},${c["pointx"]}"
            val pretype = c["pretype"]?.toIntOrNull() ?: 2
            ok(s.orders.filter { o ->
                o.status == 1 && o.bookType == 0 && (pretype == 2 || o.pretype == pretype) && km(o.startPoint, here) <= 10.0 &&
                    (c["city"].isNullOrBlank() || o.city.isBlank() || o.city == c["city"])
            }.sortedBy { km(it.startPoint, here) }.map { s.json(it) })
        }
        // The order service's poll: the nearest waiting in-city order around an online driver's last point, offered to each driver once.
        "netsendsingle/getOrder" -> ok(s.orders.filter { o ->
            d.workState == 1 && d.lastLoc.isNotEmpty() && o.status == 1 && o.bookType == 0 && d.userId !in o.offeredTo && km(o.startPoint, d.lastLoc) <= 10.0
        }.minByOrNull { km(it.startPoint, d.lastLoc) }?.let { o -> o.offeredTo += d.userId; s.json(o) })
        "netsendsingle/robnetarrange" -> {
            val o = s.orders.find { it.id == c["nid"] }
            when {
                o == null || o.status != 1 -> reply("01", "该订单已被其他司机抢走")
                d.authStaus != 1 -> reply("01", "您尚未通过司机认证")
                else -> { o.driverId = d.userId; o.status = 0; o.trid = s.nextId().toLong(); if (o.city.isBlank()) o.city = d.city; ok(emptyMap<String, Any>()) }
            }
        }
        "netsendsingle/getnetlist" -> ok(s.unfinished(d).map { s.json(it) })
        "netsendsingle/getafternetlist" -> {
            val size = c["pageSize"]?.toIntOrNull() ?: 10
            val page = c["pageNum"]?.toIntOrNull() ?: 1
            ok(s.orders.filter { it.driverId == d.userId }.sortedByDescending { it.createTime }.drop((page - 1) * size).take(size).map { s.json(it) })
        }
        "netsendsingle/getnetOrderDetailByid" -> s.order(c["nid"], d)?.let { ok(s.json(it)) } ?: reply("01", "订单不存在")
        "netsendsingle/getNetStatus" -> s.order(c["nid"], d)?.let { ok(mapOf("state" to it.status)) } ?: reply("01", "订单不存在")
        "netsendsingle/getnetarrange" -> s.order(c["id"], d)?.let { o ->
            val p = s.passenger(o)
            flat("returnCode" to "00", "netSendsingle" to gson.toJsonTree(o).asJsonObject.apply {
                mapOf("name" to d.name, "head_url" to d.headImgUrl, "sex" to d.sex, "car_num" to d.carNum, "car_color" to d.carColor, "car_model" to d.carModel,
                    "uname" to p.username, "username" to p.username, "uhead_url" to p.userhead, "usex" to p.sex).forEach { (k, v) -> addProperty(k, v) }
            })
        } ?: reply("01", "订单不存在")
        "netsendsingle/setstatus" -> setStatus(s, c, d)
        "evaluate/commit" -> {
            val o = s.order(c["journeyId"], d)
            if (o == null || o.status !in listOf(6, 7)) reply("01", "订单不可评价") else {
                o.ownerImpression = c["starLevel"]?.toIntOrNull()?.coerceIn(1, 5) ?: 5
                o.ownerLable = c["impression"] ?: ""
                o.ownerBq = (c["evaluateLableId"] ?: "").split(",").mapNotNull { id -> s.labels.find { it.id == id }?.content }.joinToString(",")
                o.status = if (o.status == 7) 9 else 8
                reply("00", "评价成功")
            }
        }
        "lable/getEvaluateLabel" -> flat("returnCode" to "00", "praiseDriver" to s.labels.filter { it.usertype.toString() == (c["usertype"] ?: "1") })
        // wallet, cards, deposit, pay
        "balance/getBalanceInfo" -> ok(mapOf("balance" to d.balance, "detail" to d.details))
        "withdraw/apply" -> {
            val amount = c["amount"]?.toDoubleOrNull() ?: 0.0
            when {
                day(now()) in d.withdrawDays -> flat("returnCode" to "120", "returnMSG" to "每天仅可提交1次提现申请")
                d.cards.none { it.cardNum == c["bankCardNum"] } -> flat("returnCode" to "01", "returnMSG" to "银行卡不存在")
                amount <= 0 || amount > d.balance -> flat("returnCode" to "01", "returnMSG" to "可提现余额不足")
                else -> { d.withdrawDays += day(now()); s.credit(d, -amount, 4, "提现至" + (c["bankInfo"] ?: "")); flat("returnCode" to "00", "returnMSG" to "提现申请已提交") }
            }
        }
        "bank/addCard" -> when {
            c["num"].isNullOrBlank() || c["bank"].isNullOrBlank() || c["name"].isNullOrBlank() -> reply("01", "银行卡信息不完整")
            d.cards.any { it.cardNum == c["num"] } -> reply("01", "该银行卡已绑定")
            else -> Card(s.nextId(), c["bank"]!!, c["name"]!!, c["num"]!!, "1", time(now()), d.userId).let { d.cards += it; ok(it.id) }
        }
        "bank/selCard" -> flat("returnCode" to "00", "jsa" to d.cards)
        "bank/delCard" -> if (d.cards.removeIf { it.id == c["id"] }) ok("") else reply("01", "银行卡不存在")
        "advertisement/getMarginRifference" -> s.heldDeposit(d).let { held ->
            flat("returnCode" to "00", "ensure_amount" to if (held < s.deposit.required) s.deposit.required - held else -held)
        }
        "advertisement/getEnsureDetail" -> flat("returnCode" to "00", "ensureDetails" to d.ensureDetails)
        "advertisement/getEnsure" -> flat("returnCode" to "00", "principle" to s.deposit.required / 100.0, "ratio" to s.deposit.ratio,
            "amount_paid" to d.ensureDetails.filter { it.remark == "充值" }.sumOf { it.rechargeMoney } / 100, "ensure_amount" to s.heldDeposit(d) / 100)
        "driverWxPay" -> {
            val order = c["netid"]?.let { id -> s.orders.find { it.id == id } }
            val fee = c["totalFee"]?.toIntOrNull() ?: order?.let { Math.round(it.totalFee.toDouble() * 100).toInt() } ?: 0
            if (fee <= 0) reply("01", "支付金额有误") else {
                val w = WxOrder("wx" + md5(d.userId + s.nextId()).take(24), d.userId, fee).also { s.wxOrders += it }
                val req = sortedMapOf("appid" to s.wechat.appid, "noncestr" to md5(w.prepayid).take(16), "package" to "Sign=WXPay",
                    "partnerid" to s.wechat.partnerid, "prepayid" to w.prepayid, "timestamp" to (now() / 1000).toString())
                val sign = md5(req.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + s.wechat.key).uppercase()
                flat("returnCode" to "00", *(req - "package").toList().toTypedArray(), "sign" to sign)
            }
        }
        // intercity: lines, journeys, routes, classes
        "transcity/getTransCityRouteLists" -> ok(s.lines)
        "transcity/getRouteByDriverid" -> ok(d.journey)
        "transcity/choiceRouteLists" -> {
            val line = s.lines.find { it.lineId == c["route_id"] }
            val go = parseTime(c["go_time"])
            val j = d.journey
            when {
                line == null -> reply("01", "线路不存在")
                line.paused -> reply("05", "该路线已暂停")
                go == null || go < now() + 30 * 60000 -> reply("06", "请发布半小时以后的行程")
                s.passengersOf(j?.routeId).isNotEmpty() -> reply("04", "已有乘客加入行程")
                else -> {
                    val back = c["type"] == "1"
                    d.journey = Journey(if (j != null && c["order_route_id"] == j.routeId) j.routeId else "R" + s.nextId(), line.lineId,
                        if (back) line.endLocation else line.startLocation, if (back) line.startLocation else line.endLocation, c["go_time"]!!, c["seat_num"] ?: "4")
                    ok(emptyMap<String, Any>())
                }
            }
        }
        "transcity/cancelDriverRoute" -> when {
            d.journey == null -> reply("01", "暂无行程")
            s.passengersOf(d.journey!!.routeId).isNotEmpty() -> reply("03", "已有乘客加入行程")
            else -> { d.journey = null; ok(emptyMap<String, Any>()) }
        }
        "transcity/getDriverRoute" -> ok(s.routes.filter { it.id in d.routes })
        "transcity/driverReport" -> {
            val r = s.routes.find { it.id == c["route_id"] && it.id in d.routes }
            val back = c["direction"] == "2"
            if (r == null) reply("01", "线路不存在") else {
                if (s.classes.none { it.driverId == d.userId && it.cstatus < 2 && it.nowNum > 0 }) {
                    s.classes.removeIf { it.driverId == d.userId && it.cstatus < 2 }
                    // The ends stay in the route's order; the app turns them by the direction.
                    s.classes += TripClass("C" + s.nextId(), if (back) 2 else 1, r.startName + "-" + r.endName, r.startName,
                        r.endName, time(now()), 0, r.maxNum, 0, d.userId, r.id)
                }
                ok(emptyMap<String, Any>())
            }
        }
        "transcity/driverNowClass" -> s.classes.find { it.driverId == d.userId && it.cstatus < 2 }?.let { ok(it) } ?: reply("01", "暂无班次")
        "transcity/driverDepart", "transcity/driverClickForArrive" -> {
            val departing = api == "transcity/driverDepart"
            val k = s.classes.find { it.driverId == d.userId && it.id == (c["classId"] ?: c["class_id"]) && it.cstatus == (if (departing) 0 else 1) }
            val riders = s.passengersOf(k?.id)
            when {
                k == null -> reply("01", "班次状态已变更")
                riders.isEmpty() -> reply("11", "还没有乘客")
                riders.any { it.status != 4 } -> reply("10", "有乘客尚未完成支付")
                departing -> { k.cstatus = 1; ok(emptyMap<String, Any>()) }
                else -> {
                    riders.forEach { o -> o.status = 6; o.arriveTime = time(now()); s.credit(d, o.totalFee.toDouble(), 0, "车费", o) }
                    k.cstatus = 2
                    s.setOnline(d, false)
                    ok(emptyMap<String, Any>())
                }
            }
        }
        "transcity/driverAddFee" -> {
            val o = s.order(c["order_id"], d)
            if (o == null || o.bookType != 6 || o.status !in listOf(0, 3, 33)) reply("01", "订单状态已变更") else {
                o.addFee = round2(c["add_fee"]?.toDoubleOrNull() ?: 0.0)
                o.totalFee = money(o.totalFee.toDouble() + o.addFee)
                o.status = 31
                ok(emptyMap<String, Any>())
            }
        }
        "transcity/driverPayForUser" -> {
            val o = s.order(c["order_id"], d)
            when {
                o == null || o.status != 31 -> reply("01", "订单状态已变更")
                d.balance < o.totalFee.toDouble() -> reply("01", "余额不足,请先充值")
                else -> { s.credit(d, -o.totalFee.toDouble(), 9, "代支付车费", o); o.paid = true; o.status = 4; ok(emptyMap<String, Any>()) }
            }
        }
        else -> null
    }

    /** The in-city trip: pick up 3, arrived 33, aboard 4, reached 42 (fees), cost 5, offline pay or receipt 52 -> 6, driver cancel 2. */
    private fun setStatus(s: State, c: Call, d: Driver): Any {
        val o = s.order(c["id"], d) ?: return flat("returnCode" to "01", "str" to "订单不存在")
        val t = now()
        val status = c["status"]?.toIntOrNull()
        when {
            status == 2 && o.status in listOf(0, 3, 33) -> { o.status = 2; s.classes.find { it.id == o.groupId }?.let { it.nowNum -= o.passengerNum } }
            status == 3 && o.status == 0 -> if (o.bookType != 6 && s.unfinished(d).any { it !== o && it.bookType != 6 && it.status in listOf(3, 33, 4, 42) })
                return flat("returnCode" to "04", "str" to "您有未完成订单待处理") else o.status = 3
            status == 33 && o.status in listOf(0, 3) -> { o.status = 33; o.arrivedAt = t }
            status == 4 && o.status == 33 && o.bookType != 6 -> {
                o.status = 4; o.startTime = time(t); o.actualStart = c["actual_start_point"]
                o.waitFee = s.fareOf(0.0, (t - o.arrivedAt) / 60000)[3]
            }
            status == 42 && o.status == 4 -> {
                val km = c["mileage"]?.toDoubleOrNull() ?: 0.0
                val f = s.fareOf(km, 0)
                o.startFee = f[0]; o.mileageFee = f[1]; o.distanceFee = f[2]; o.addFee = 0.0
                o.distance = String.format(Locale.US, "%.1f", km); o.arriveTime = time(t); o.actualEnd = c["actual_end_point"]; o.status = 42
                o.totalFee = money(o.startFee + o.mileageFee + o.distanceFee + o.waitFee)
            }
            status == 5 && o.status == 42 -> {
                o.addFee = round2(c["add_fee"]?.toDoubleOrNull() ?: 0.0)
                o.totalFee = money(o.startFee + o.mileageFee + o.distanceFee + o.waitFee + o.addFee)
                o.status = 5
            }
            status == 52 && c["type"] == "1" && o.status == 42 -> o.status = 6
            status == 52 && c["type"] == null && o.status == 5 -> o.status = 6
            else -> return flat("returnCode" to "01", "str" to "订单状态已变更,请刷新")
        }
        return s.json(o)["netsendsingle"].asJsonObject.apply { addProperty("returnCode", "00"); addProperty("str", "操作成功") }
    }

    /** AMap track service: a point gathered for a terminal (a driver, GCJ-02 "lng,lat") becomes the driver's latest point. */
    private fun upload(s: State, c: Call): Any {
        val d = s.driver(c["terminal"]) ?: return flat("errcode" to 20009, "errmsg" to "终端不存在")
        val (lng, lat) = (c["location"] ?: "").split(",").map { it.toDouble() }
        d.lastLoc = gcj02ToBd09(lat, lng).let { "${it.first},${it.second}" }; d.lastLocTime = now()
        return flat("errcode" to 10000, "errmsg" to "OK")
    }

    /** AMap track service: the terminals (drivers) located since the filter time, by city or around a centre, paged. */
    private fun terminals(s: State, c: Call): Any {
        val since = c["filter"]?.substringAfter(">")?.toLongOrNull() ?: (now() - 3600000)
        val center = c["center"]?.split(",")?.mapNotNull { it.toDoubleOrNull() }?.takeIf { it.size == 2 }
        val radius = (c["radius"]?.toDoubleOrNull() ?: 3000.0) / 1000
        val city = c["keywords"] ?: ""
        val cars = s.drivers.filter { it.lastLoc.isNotEmpty() && it.lastLocTime > since && (city.isBlank() || it.city.isBlank() || it.city == city) }
            .map { d -> d.lastLoc.split(",").map { it.toDouble() }.let { bd09ToGcj02(it[0], it[1]) } }
            .filter { center == null || km("${it.first},${it.second}", "${center[1]},${center[0]}") <= radius }
        val size = c["pagesize"]?.toIntOrNull() ?: 100
        val page = c["page"]?.toIntOrNull() ?: 1
        return flat("errcode" to 10000, "errmsg" to "OK", "data" to mapOf("count" to cars.size,
            "results" to cars.drop((page - 1) * size).take(size).map { mapOf("location" to mapOf("latitude" to it.first, "longitude" to it.second)) }))
    }
}
