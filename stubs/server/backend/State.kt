// Small working replacement of the app's backend: the state it keeps, loaded from stubs/server/seed.json.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.io.File

class Driver {
    var phone = ""; var userId = ""; var secretKey = ""; var logins = 0
    var name = ""; var headImgUrl = ""; var age = ""; var sex = ""; var realname = ""; var cardnum = ""
    var province = ""; var city = ""; var area = ""
    var authStaus = -2; var authtype = 0; var carModel = ""; var carNum = ""; var carColor = ""
    var auth = mutableMapOf<String, String>()
    var star = 5.0; var balance = 0.0; var workState = 0; var lastLoc = ""; var routes = mutableListOf<String>()
    var onlineHistory = mutableListOf<Int>()
    var details = mutableListOf<Detail>(); var cards = mutableListOf<Card>(); var ensureDetails = mutableListOf<EnsureDetail>()
    var journey: Journey? = null; var fixedLine: String? = null
    @Transient var online = mutableMapOf<String, Int>()
    @Transient var onlineSince = 0L
    @Transient var lastLocTime = 0L
    @Transient var points = mutableListOf<Point>()
    @Transient var withdrawDays = mutableListOf<String>()
}

class Passenger(var uid: String = "", var username: String = "", var userphone: String? = null, var userhead: String = "", var sex: String = "")

class Order {
    var id = ""; var status = 1; var pretype = 0; var pretime: String? = null; var remark = ""; var trid = 0L
    var userType = 1; var distance: String? = null; var paid = false
    @SerializedName("user_id") var passengerId = ""
    @SerializedName("owner_id") var driverId: String? = null
    @SerializedName("order_route_id") var groupId: String? = null
    @SerializedName("start_point") var startPoint = ""
    @SerializedName("end_point") var endPoint = ""
    @SerializedName("start_location") var startLocation = ""
    @SerializedName("end_location") var endLocation = ""
    @SerializedName("city_name") var city = ""
    @SerializedName("create_time") var createTime = ""
    @SerializedName("total_fee") var totalFee = "0.00"
    @SerializedName("book_type") var bookType = 0
    @SerializedName("passenger_num") var passengerNum = 1
    @SerializedName("cc_usercar_type") var carpool = 2
    @SerializedName("start_fee") var startFee = 0.0
    @SerializedName("mileage_fee") var mileageFee = 0.0
    @SerializedName("distance_fee") var distanceFee = 0.0
    @SerializedName("wait_fee") var waitFee = 0.0
    @SerializedName("add_fee") var addFee = 0.0
    @SerializedName("start_time") var startTime: String? = null
    @SerializedName("arrive_time") var arriveTime: String? = null
    @SerializedName("remaining_p_time") var waited = 0L
    @SerializedName("actual_start_point") var actualStart: String? = null
    @SerializedName("actual_end_point") var actualEnd: String? = null
    @SerializedName("owner_impression") var ownerImpression: Int? = null
    @SerializedName("owner_lable") var ownerLable: String? = null
    @SerializedName("owner_bq") var ownerBq: String? = null
    @SerializedName("user_impression") var userImpression: Int? = null
    @SerializedName("user_lable") var userLable: String? = null
    @SerializedName("user_bq") var userBq: String? = null
    @Transient var arrivedAt = 0L
    @Transient var offeredTo = mutableSetOf<String>()
}

class Detail(
    var listid: String = "", var createTime: String = "", var money: Double = 0.0, var incomeType: Int = 2, var paystatus: String = "1",
    var listType: Int = 0, var source: String = "",
    @SerializedName("start_location") var startLocation: String? = null, @SerializedName("end_location") var endLocation: String? = null
)

class Card(
    var id: String = "", @SerializedName("open_bank") var openBank: String = "", @SerializedName("open_user") var openUser: String = "",
    @SerializedName("card_num") var cardNum: String = "", var status: String = "1", @SerializedName("create_time") var createTime: String = "",
    @SerializedName("user_id") var userId: String = ""
)

class EnsureDetail(@SerializedName("update_time") var updateTime: String = "", var remark: String = "", @SerializedName("recharge_money") var rechargeMoney: Double = 0.0)

class Point(val carLoc: String, val direction: String?, val city: String?, val bizStatus: String?, val orderId: String?, val time: Long)

class Line(var lineId: String = "", var startLocation: String = "", var endLocation: String = "", var price: String = "0", var paused: Boolean = false)

class Route(
    var id: String = "", var startName: String = "", var endName: String = "", var lineId: String = "", var maxNum: Int = 4,
    var startPoint: String = "", var endPoint: String = ""
)

class Journey(var routeId: String = "", var lineId: String = "", var startLocation: String = "", var endLocation: String = "", var goTime: String = "", var seatNum: String = "")

class TripClass(
    var id: String = "", var direction: Int = 1, var name: String = "", @SerializedName("start_oname") var startName: String = "",
    @SerializedName("end_oname") var endName: String = "", @SerializedName("create_time") var createTime: String = "",
    var nowNum: Int = 0, var maxNum: Int = 4, var cstatus: Int = 0, @Transient var driverId: String = "", @Transient var routeId: String = ""
)

class Label(var id: String = "", var content: String = "", var usertype: Int = 1)
class Message(var id: String = "", var notice: String = "", var createTime: String = "")
class Ad(var image: String = "", var url: String = "", var pop: Boolean = false)
class Bin(var bin: String = "", var bank: String = "")
class Fare(var startFee: Double = 8.0, var includedKm: Double = 3.0, var perKm: Double = 2.0, var longKm: Double = 15.0, var longPerKm: Double = 1.0, var freeWaitMin: Int = 5, var perWaitMin: Double = 0.5)
class DepositRule(var required: Int = 50000, var ratio: Double = 30.0)
class Merchant(var appid: String = "", var partnerid: String = "", var key: String = "")
class WxOrder(val prepayid: String, val driverId: String, val totalFee: Int)

class State {
    var smsDailyLimit = 5; var fare = Fare(); var deposit = DepositRule(); var wechat = Merchant()
    var drivers = mutableListOf<Driver>(); var passengers = mutableListOf<Passenger>(); var orders = mutableListOf<Order>()
    var lines = mutableListOf<Line>(); var routes = mutableListOf<Route>(); var labels = mutableListOf<Label>()
    var messages = mutableListOf<Message>(); var ads = mutableListOf<Ad>(); var banks = mutableListOf<Bin>()
    var carBrands = JsonArray(); var pages = mutableMapOf<String, String>()
    @Transient var codes = mutableMapOf<String, String>()
    @Transient var sent = mutableMapOf<String, Int>()
    @Transient var classes = mutableListOf<TripClass>()
    @Transient var wxOrders = mutableListOf<WxOrder>()
    @Transient private var seq = 5000

    fun nextId() = (++seq).toString()

    fun session(c: Call) = drivers.find { it.secretKey.isNotEmpty() && it.userId == c.q("user_id") && it.secretKey == c.q("secret_key") }

    fun driver(id: String?) = drivers.find { it.userId == id }

    fun order(id: String?, d: Driver) = orders.find { it.id == id && it.driverId == d.userId }

    fun passenger(o: Order) = passengers.find { it.uid == o.passengerId } ?: Passenger(o.passengerId)

    fun unfinished(d: Driver) = orders.filter { it.driverId == d.userId && it.status in listOf(0, 3, 31, 33, 4, 42) }

    fun finishedToday(d: Driver) = orders.filter { it.driverId == d.userId && it.status in 6..9 && it.arriveTime?.startsWith(day(now())) == true }

    fun star(d: Driver) = orders.filter { it.driverId == d.userId }.mapNotNull { it.userImpression }.takeIf { it.isNotEmpty() }?.average() ?: d.star

    fun json(o: Order): JsonObject {
        if (o.status == 33) o.waited = (now() - o.arrivedAt) / 60000
        return JsonObject().apply { add("netsendsingle", gson.toJsonTree(o)); add("user", gson.toJsonTree(passenger(o))) }
    }

    fun fareOf(km: Double, waitMin: Long) = fare.run {
        listOf(startFee, maxOf(0.0, km - includedKm) * perKm, maxOf(0.0, km - longKm) * longPerKm, maxOf(0L, waitMin - freeWaitMin) * perWaitMin).map { round2(it) }
    }

    fun credit(d: Driver, amount: Double, listType: Int, source: String, o: Order? = null) {
        d.balance = round2(d.balance + amount)
        d.details.add(0, Detail(nextId(), time(now()), round2(Math.abs(amount)), if (amount < 0) 1 else 2, "1", listType, source, o?.startLocation, o?.endLocation))
    }

    fun setOnline(d: Driver, on: Boolean) {
        if (d.workState == 1 && !on) d.online[day(now())] = onlineToday(d)
        if (d.workState == 0 && on) d.onlineSince = now()
        d.workState = if (on) 1 else 0
    }

    fun onlineToday(d: Driver) = (d.online[day(now())] ?: 0) + if (d.workState == 1) ((now() - maxOf(d.onlineSince, startOfToday())) / 60000).toInt() else 0

    fun heldDeposit(d: Driver) = d.ensureDetails.sumOf { if (it.remark == "充值") it.rechargeMoney else -it.rechargeMoney }

    fun passengersOf(groupId: String?) = orders.filter { groupId != null && it.groupId == groupId && it.status != 2 }

    companion object {
        fun load(path: String = "stubs/server/seed.json"): State = gson.fromJson(File(path).readText(), State::class.java).apply {
            val t = now()
            drivers.forEach { d ->
                d.onlineHistory.forEachIndexed { i, m -> d.online[day(t - (i + 1) * DAY)] = m }
                if (d.workState == 1) { d.onlineSince = t; d.lastLocTime = t }
            }
            orders.forEach { o ->
                if (o.createTime.isEmpty()) o.createTime = time(t)
                o.pretime?.takeIf { it.startsWith("+") }?.let { o.pretime = time(t + it.drop(1).toLong() * 60000) }
            }
        }
    }
}
