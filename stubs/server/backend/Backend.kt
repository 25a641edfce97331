// Small working replacement of the app's backend: runs it on 127.0.0.1, points the JVM at it (proxies, trust store) and plays the passenger's side.
package backend

import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.util.logging.Level
import java.util.logging.Logger

object Backend {
    lateinit var state: State
        private set
    private var servers = emptyList<MockWebServer>()
    private const val PASSWORD = "backend"

    /** Starts both servers once and sets the JVM's proxies and trust store; call it before any TLS use. */
    fun start(): Unit = synchronized(this) {
        if (servers.isNotEmpty()) return
        state = State.load()
        // Retrofit hands results to the main thread only on Android, which it tells by the VM's name once: let it see one.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform", true, javaClass.classLoader)
        System.setProperty("java.vm.name", vm)
        // One root per JVM (kept in a property), so a default SSLContext built earlier keeps trusting later starts.
        val pem = System.getProperty("backend.pem") ?: run {
            val root = HeldCertificate.Builder().certificateAuthority(0).commonName("Local backend root").build()
            val leaf = HeldCertificate.Builder().signedBy(root).commonName("Local backend")
                .apply { listOf("tsapi.amap.com", "op.juhe.cn", "www.baidu.com", "api.app.example", "api.driver.example", "api.example", "server.example", "apicloud.mob.com").forEach { addSubjectAlternativeName(it) } }.build()
            (root.certificatePem() + root.privateKeyPkcs8Pem() + "\n" + leaf.certificatePem() + leaf.privateKeyPkcs8Pem()).also { System.setProperty("backend.pem", it) }
        }
        val (root, leaf) = pem.split("\n\n").map { HeldCertificate.decode(it) }
        val trust = File.createTempFile("backend-trust", ".p12").apply { deleteOnExit() }
        trust.outputStream().use { out ->
            KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("backend-root", root.certificate) }.store(out, PASSWORD.toCharArray())
        }
        System.setProperty("javax.net.ssl.trustStore", trust.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val dispatcher = ServerDispatcher()
        val http = MockWebServer().apply { this.dispatcher = dispatcher }
        val https = MockWebServer().apply {
            this.dispatcher = dispatcher
            protocolNegotiationEnabled = false
            useHttps(HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate).build().sslSocketFactory(), true)
        }
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        val local = InetAddress.getByName("127.0.0.1")
        http.start(local, 0)
        https.start(local, 0)
        servers = listOf(http, https)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", http.port.toString())
        System.setProperty("http.nonProxyHosts", "")
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", https.port.toString())
    }

    /** Back to the seed: drivers, codes, orders, classes, wallet, everything. */
    fun reset(): Unit = synchronized(this) { state = State.load() }

    // ---- the passenger's side ----

    /** A passenger asks for a car from a BD-09 point ("lat,lng" as the app reads it). bookType 0 in-city (waits near the point),
     *  5 cross-city (joins a driver's published journey on lineId), 6 intercity (joins a reported class). Returns the order id. */
    fun createOrder(lat: Double, lng: Double, toLat: Double = lat + 0.03, toLng: Double = lng + 0.03, from: String = "乘客上车点", to: String = "乘客目的地",
                    pretype: Int = 0, bookType: Int = 0, passengers: Int = 1, lineId: String? = null, passengerUid: String = "2001"): String = synchronized(this) {
        val s = state
        val t = now()
        val o = Order().apply {
            id = s.nextId(); passengerId = passengerUid; this.pretype = pretype; this.bookType = bookType; passengerNum = passengers
            startPoint = "$lat,$lng"; endPoint = "$toLat,$toLng"; startLocation = from; endLocation = to; createTime = time(t)
            if (pretype == 1) pretime = time(t + 60 * 60000)
            totalFee = money(s.fareOf(km(startPoint, endPoint) * 1.2, 0).sum())
        }
        when (bookType) {
            5 -> s.drivers.find { d -> d.journey?.lineId == lineId && s.passengersOf(d.journey?.routeId).sumOf { it.passengerNum } + passengers <= (d.journey?.seatNum?.toIntOrNull() ?: 0) }
                ?.let { d ->
                    val line = s.lines.first { it.lineId == lineId }
                    o.apply { driverId = d.userId; groupId = d.journey!!.routeId; status = 0; this.pretype = 1; pretime = d.journey!!.goTime; totalFee = money(line.price.toDouble() * passengers) }
                }
            6 -> s.classes.find { it.cstatus == 0 && it.nowNum + passengers <= it.maxNum }?.let { k ->
                val r = s.routes.first { it.id == k.routeId }
                val back = k.direction == 2
                k.nowNum += passengers
                o.apply {
                    driverId = k.driverId; groupId = k.id; status = 0; carpool = 1; trid = s.nextId().toLong()
                    startLocation = if (back) k.endName else k.startName; endLocation = if (back) k.startName else k.endName
                    startPoint = if (back) r.endPoint else r.startPoint; endPoint = if (back) r.startPoint else r.endPoint
                    totalFee = money((s.lines.find { it.lineId == r.lineId }?.price?.toDouble() ?: 0.0) * passengers)
                }
            }
        }
        s.orders += o
        o.id
    }

    /** The passenger pays: a fare awaiting payment (5) is paid to the driver's wallet (-> 6); an intercity fare (31) starts the ride (-> 4);
     *  a cross-city seat (0) is paid ahead (-> 3). */
    fun pay(orderId: String): Boolean = synchronized(this) {
        val o = state.orders.find { it.id == orderId } ?: return false
        val d = state.driver(o.driverId) ?: return false
        when {
            o.status == 5 -> { o.status = 6; o.paid = true; state.credit(d, o.totalFee.toDouble(), 0, "车费", o) }
            o.status == 31 -> { o.status = 4; o.paid = true }
            o.status == 0 && o.bookType == 5 -> { o.status = 3; o.paid = true }
            else -> return false
        }
        true
    }

    /** The passenger rates the driver of a finished order (1-5 stars, a comment, label texts). */
    fun rate(orderId: String, stars: Int, comment: String = "", labels: List<String> = emptyList()): Boolean = synchronized(this) {
        val o = state.orders.find { it.id == orderId && it.status in 6..8 && it.userImpression == null } ?: return false
        o.userImpression = stars.coerceIn(1, 5); o.userLable = comment; o.userBq = labels.joinToString(",")
        o.status = when (o.status) { 8 -> 9; 6 -> 7; else -> o.status }
        true
    }

    /** The passenger cancels an order that has not started. */
    fun cancel(orderId: String): Boolean = synchronized(this) {
        val o = state.orders.find { it.id == orderId && it.status in listOf(0, 1, 3, 33) } ?: return false
        o.status = 2
        state.classes.find { it.id == o.groupId }?.let { it.nowNum -= o.passengerNum }
        true
    }

    /** The SMS code last sent to a phone (what the driver reads on the handset). */
    fun smsCode(phone: String): String? = synchronized(this) { state.codes[phone] }

    /** The operator posts a message to the message centre. Returns its id. */
    fun postMessage(notice: String): String = synchronized(this) {
        Message(state.nextId(), notice, time(now()).dropLast(3)).also { state.messages.add(0, it) }.id
    }
}
